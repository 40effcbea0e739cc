package io.trtc.tuikit.atomicxcore.api.live

/**
 * Whether a seat user's video is suspended.
 */
enum class SuspendStatus(val value: Int) {
    NONE(0),
    SUSPENDED(1);

    companion object {
        /** Unknown values are read as NONE. */
        @JvmStatic
        fun parse(value: Int): SuspendStatus = entries.firstOrNull { it.value == value } ?: NONE
    }
}
