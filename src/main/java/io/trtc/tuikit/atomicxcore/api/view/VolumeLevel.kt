package io.trtc.tuikit.atomicxcore.api.view

import kotlin.jvm.JvmStatic

/**
 * Volume level indicator (discrete levels for UI display).
 */
enum class VolumeLevel(val value: Int) {
    /** No sound */
    Mute(0),

    /** Low volume */
    Low(1),

    /** Medium volume */
    Medium(2),

    /** High volume */
    High(3),

    /** Peak volume */
    Peak(4);

    /**
     * Unknown values fall back to Low rather than Mute. For example, parse(-1) returns Low.
     */
    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): VolumeLevel = valueMap[value] ?: Low
    }
}
