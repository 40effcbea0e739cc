package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

/**
 * The user on a seat (or a connected host of another live room) with the state of their devices.
 */
data class SeatUserInfo(
    var userID: String = "",
    var userName: String = "",
    var avatarURL: String = "",
    var roomID: String = "",
    var liveID: String = "",
    var liveSeatTag: String = "",
    var microphoneStatus: DeviceStatus = DeviceStatus.OFF,
    var allowOpenMicrophone: Boolean = true,
    var cameraStatus: DeviceStatus = DeviceStatus.OFF,
    var allowOpenCamera: Boolean = true,
    var suspendStatus: SuspendStatus = SuspendStatus.NONE,
    var isAudioAvailable: DeviceStatus = DeviceStatus.OFF,
    var isVideoAvailable: DeviceStatus = DeviceStatus.OFF,
    var metaData: Map<String, String> = emptyMap()
)
