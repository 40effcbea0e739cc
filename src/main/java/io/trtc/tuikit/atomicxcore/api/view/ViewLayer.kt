/*
 * Maps integer codes to foreground or background view layers, with FOREGROUND as the fallback.
 */
package io.trtc.tuikit.atomicxcore.api.view

import kotlin.jvm.JvmStatic

/**
 * View layer level.
 */
enum class ViewLayer(val value: Int) {
    /** Foreground layer */
    FOREGROUND(0),

    /** Background layer */
    BACKGROUND(1);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Unknown codes, e.g. 5, parse to FOREGROUND.
         */
        @JvmStatic
        fun parse(value: Int): ViewLayer = valueMap[value] ?: FOREGROUND
    }
}
