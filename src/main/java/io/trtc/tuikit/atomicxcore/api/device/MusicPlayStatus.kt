/*
 * Maps 0 to 3 onto IDLE, PLAYING, PAUSED and LOADING; parse returns IDLE for any other integer,
 * such as 7.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class MusicPlayStatus(val value: Int) {
    IDLE(0),
    PLAYING(1),
    PAUSED(2),
    LOADING(3);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): MusicPlayStatus {
            return valueMap[value] ?: IDLE
        }
    }
}
