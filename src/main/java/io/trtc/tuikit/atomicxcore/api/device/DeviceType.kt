/*
 * Maps 0, 1 and 2 to MICROPHONE, CAMERA and SCREEN_SHARE; parse turns any unknown integer into
 * MICROPHONE.
 */
package io.trtc.tuikit.atomicxcore.api.device

enum class DeviceType(val value: Int) {
    MICROPHONE(0),
    CAMERA(1),
    SCREEN_SHARE(2);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): DeviceType {
            return valueMap[value] ?: MICROPHONE
        }
    }
}
