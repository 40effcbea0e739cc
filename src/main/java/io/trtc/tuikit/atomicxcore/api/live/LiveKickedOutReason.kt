/*
 * Maps integer kick-out codes to named reasons.
 */
package io.trtc.tuikit.atomicxcore.api.live

enum class LiveKickedOutReason(val value: Int) {
    BY_ADMIN(0),
    BY_LOGGED_ON_OTHER_DEVICE(1),
    BY_SERVER(2),
    FOR_NETWORK_DISCONNECTED(3),
    FOR_JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE(4),
    FOR_COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT(5);

    companion object {
        /**
         * Built once from entries and keyed by each entry's value.
         */
        private val valueMap = entries.associateBy(LiveKickedOutReason::value)

        @JvmStatic
        fun parse(value: Int): LiveKickedOutReason {
            // An unknown code falls back to BY_ADMIN; for example, parse(9) returns BY_ADMIN.
            return valueMap[value] ?: BY_ADMIN
        }
    }
}
