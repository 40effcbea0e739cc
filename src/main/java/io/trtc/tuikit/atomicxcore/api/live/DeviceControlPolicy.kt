/*
 * Maps integer codes to device control policies; UNLOCK_ONLY is code 1.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlin.jvm.JvmStatic

enum class DeviceControlPolicy(val value: Int) {
    UNLOCK_ONLY(1);

    companion object {
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): DeviceControlPolicy {
            // Any unknown code, such as 0, yields UNLOCK_ONLY.
            return valueMap[value] ?: UNLOCK_ONLY
        }
    }
}
