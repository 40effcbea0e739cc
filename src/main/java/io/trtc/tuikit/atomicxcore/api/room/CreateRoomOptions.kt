package io.trtc.tuikit.atomicxcore.api.room

/**
 * Settings of a room created and joined at once; sent to the engine as JSON.
 */
data class CreateRoomOptions(
    var roomName: String = "",
    var password: String = "",
    var isAllMicrophoneDisabled: Boolean = false,
    var isAllCameraDisabled: Boolean = false,
    var isAllScreenShareDisabled: Boolean = false,
    var isAllMessageDisabled: Boolean = false
)
