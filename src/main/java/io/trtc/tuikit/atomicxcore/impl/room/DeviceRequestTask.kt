/*
 * A no-argument action that, when run, removes the device request stored for this user and device
 * type.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class DeviceRequestTask(val manager: RoomParticipantStoreImpl, val userId: String, val deviceType: DeviceType) : () -> Unit {
    override fun invoke() {
        with(manager) { deviceRequestManager.removeDeviceRequest(userId, deviceType) }
    }
}
