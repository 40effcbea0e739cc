/*
 * Maps integer quality codes 0 to 6 onto named levels through a lookup table keyed by value.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class NetworkQuality(val value: Int) {
    UNKNOWN(0),
    EXCELLENT(1),
    GOOD(2),
    POOR(3),
    BAD(4),
    VERY_BAD(5),
    DOWN(6);
    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): NetworkQuality {
            // Unrecognised codes, such as 7 or -1, fall back to UNKNOWN rather than failing.
            return valueMap[value] ?: UNKNOWN
        }
    }
}
