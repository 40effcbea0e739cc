/*
 * Maps lifecycle statuses to integer codes. parse(2) gives RUNNING, and any unknown code, such as
 * 0, falls back to SCHEDULED.
 */
package io.trtc.tuikit.atomicxcore.api.room

import kotlin.jvm.JvmStatic

/**
 * Room lifecycle status
 */
enum class RoomStatus(val value: Int) {
    SCHEDULED(1),
    RUNNING(2);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): RoomStatus = valueMap[value] ?: SCHEDULED
    }
}
