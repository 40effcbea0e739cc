/*
 * Bundles a device type, a disabled flag and a user for delivery to a listener's
 * onAllDevicesDisabled.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AllDevicesDisabledEvent(val deviceType: DeviceType, val disabled: Boolean, val user: RoomUser) : (Any?) -> Unit {
    /**
     * A target that is not a RoomParticipantListener throws ClassCastException.
     */
    override fun invoke(target: Any?) {
        (target as RoomParticipantListener).onAllDevicesDisabled(deviceType, disabled, user)
    }
}
