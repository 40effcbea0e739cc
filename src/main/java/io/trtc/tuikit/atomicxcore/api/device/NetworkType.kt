/*
 * Maps integer network type codes onto WIFI, CELLULAR or UNKNOWN.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class NetworkType(val value: Int) {
    UNKNOWN(0),
    WIFI(1),
    CELLULAR(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): NetworkType {
            // Any code outside 0 to 2, such as 5, yields UNKNOWN.
            return valueMap[value] ?: UNKNOWN
        }
    }
}
