package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

/**
     * Data class for userId -> device requests mapping
     */
    internal data class UserDeviceRequests(
        val userId: String,
        val deviceRequests: Map<DeviceType, DeviceRequest>
    )
