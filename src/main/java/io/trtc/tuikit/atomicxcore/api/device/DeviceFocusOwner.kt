package io.trtc.tuikit.atomicxcore.api.device

/**
 * Device focus owner (takeover type).
 *
 * Used to identify which competing device is currently in focus.
 */
enum class DeviceFocusOwner(val value: String) {
    /** Call scenario takes over */
    CALL("call"),

    /** Live scenario takes over */
    LIVE("live"),

    /** Room scenario takes over */
    Room("room"),

    /** No one is taking over, idle state */
    NONE("none");

    companion object {
        /**
         * Matching is exact and case-sensitive on the string value. parse("room") gives Room,
         * while parse("ROOM") or any other unknown string falls back to NONE.
         */
        private val valueMap = DeviceFocusOwner.values().associateBy { it.value }

        @JvmStatic
        fun parse(value: String): DeviceFocusOwner =
            valueMap[value] ?: NONE
    }
}
