/*
 * Maps room kinds to their integer codes and back.
 */
package io.trtc.tuikit.atomicxcore.api.room

import kotlin.jvm.JvmStatic

enum class RoomType(val value: Int) {
    STANDARD(1),
    WEBINAR(2);

    companion object {
        private val valueMap = values().associateBy(RoomType::value)

        @JvmStatic
        fun parse(value: Int): RoomType {
            // An unknown code, such as parse(3), falls back to STANDARD.
            return valueMap[value]?: STANDARD
        }
    }
}
