/*
 * Carries a device type and a user and, when invoked, delivers both to onParticipantDeviceClosed;
 * the target must be a RoomParticipantListener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class ParticipantDeviceClosedEvent(val deviceType: DeviceType, val user: RoomUser) : (Any?) -> Unit {
    override fun invoke(target: Any?) {
        (target as RoomParticipantListener).onParticipantDeviceClosed(deviceType, user)
    }
}
