/*
 * A no-argument action that removes the device application for this device type and user;
 * removeDeviceApplication takes the type first.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class RemoteDeviceControlTask(val manager: RoomParticipantStoreImpl, val deviceType: DeviceType, val userId: String) : () -> Unit {
    override fun invoke() {
        with(manager) { deviceRequestManager.removeDeviceApplication(deviceType, userId) }
    }
}
