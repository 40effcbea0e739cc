package io.trtc.tuikit.atomicxcore.api.device

/**
 * Device error code.
 *
 * Used to describe various error types that occur during device usage.
 */
enum class DeviceError(val value: Int) {
    /** Normal state, no error */
    NO_ERROR(0),

    /** No device detected error */
    NO_DEVICE_DETECTED(1),

    /** No permission error */
    NO_SYSTEM_PERMISSION(2),

    /** Not supported capture error */
    NOT_SUPPORT_CAPTURE(3),

    /** Occupied error */
    OCCUPIED_ERROR(4),

    /** Unknown error */
    UNKNOWN_ERROR(5);

    companion object {
        /**
         * Built once from values(), so parse is a single map lookup. Codes must stay unique,
         * because associateBy keeps only the last entry for a repeated value.
         */
        private val valueMap = DeviceError.values().associateBy { it.value }

        /**
         * Any unlisted code maps to UNKNOWN_ERROR instead of throwing: parse(4) gives
         * OCCUPIED_ERROR, parse(42) gives UNKNOWN_ERROR.
         */
        @JvmStatic
        fun parse(value: Int): DeviceError =
            valueMap[value] ?: UNKNOWN_ERROR
    }
}
