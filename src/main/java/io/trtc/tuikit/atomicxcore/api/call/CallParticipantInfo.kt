/*
 * Holds one call participant's identity, status and device flags.
 */
package io.trtc.tuikit.atomicxcore.api.call

/**
 * Every field has a default, so a no-argument instance is valid.
 */
data class CallParticipantInfo(
    var id: String = "",
    var name: String = "",
    var avatarURL: String = "",
    var remark: String = "",
    var status: CallParticipantStatus = CallParticipantStatus.None,
    var isMicrophoneOpened: Boolean = false,
    var isCameraOpened: Boolean = false
) {
}
