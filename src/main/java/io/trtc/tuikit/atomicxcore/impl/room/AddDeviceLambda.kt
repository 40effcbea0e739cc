/*
 * Wraps a deferred call as a no-argument function: invoking it registers a request for the
 * captured device id and type through the owner's deviceRequestManager.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

/**
                 * Add device lambda callback
                 */
                internal class AddDeviceLambda(
                    private val owner: RoomParticipantStoreImpl,
                    private val deviceId: String,
                    private val deviceType: DeviceType
                ) : () -> Unit {
                    /**
                     * Nothing runs at construction; a request is added on each invoke.
                     */
                    override fun invoke() {
                        owner.deviceRequestManager.addDeviceRequest(deviceId, deviceType)
                    }
                }
