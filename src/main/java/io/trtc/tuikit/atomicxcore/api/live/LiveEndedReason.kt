/*
 * Maps integer codes to the two reasons a live session can end.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class LiveEndedReason(val value: Int) {
    /** Ended by host (caller). */
    ENDED_BY_HOST(1),

    /** Ended by server. */
    ENDED_BY_SERVER(2);

    companion object {
        private val valueMap = values().associateBy { it.value }

        /**
         * Looks the code up in valueMap and falls back to ENDED_BY_HOST. For example, parse(2)
         * gives ENDED_BY_SERVER, while parse(7) gives ENDED_BY_HOST.
         */
        @JvmStatic
        fun parse(value: Int): LiveEndedReason = valueMap[value] ?: ENDED_BY_HOST
    }
}
