/*
 * Deferred removal: invoking it drops the captured device type's entry from the owner's
 * deviceRequests, whatever device id that entry held.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

/**
 * Remove device lambda callback
 */
internal class RemoveDeviceLambda(
    private val owner: RoomParticipantStoreImpl,
    private val deviceType: DeviceType
) : () -> Unit {
    override fun invoke() {
        owner.deviceRequestManager.deviceRequests.remove(deviceType)
    }
}
