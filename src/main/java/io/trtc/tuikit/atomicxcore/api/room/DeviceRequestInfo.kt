package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

/**
 * A request to open a device (asked of an admin, or an admin's invitation): the device, when, by
 * whom, and its extension text.
 */
data class DeviceRequestInfo(
    var deviceType: DeviceType = DeviceType.MICROPHONE,
    var requestTime: Long = 0L,
    var userId: String = "",
    var userName: String = "",
    var nameCard: String = "",
    var avatarUrl: String = "",
    var extensionInfo: String = ""
)
