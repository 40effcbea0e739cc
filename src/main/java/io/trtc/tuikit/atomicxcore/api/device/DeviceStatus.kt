/*
 * Maps the integers 0 and 1 to OFF and ON; parse returns OFF for any other integer.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class DeviceStatus(val value: Int) {
    OFF(0),
    ON(1);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): DeviceStatus {
            return valueMap[value] ?: OFF
        }
    }
}
