package io.trtc.tuikit.atomicxcore.api.call

/**
 * Each status carries a fixed Int code, from 0 for None to 2 for Accept.
 */
enum class CallParticipantStatus(val value: Int) {
    /// Default status.
    None(0),
    /// The invitation has been sent. Usually indicates that the user is currently being invited
    Waiting(1),
    /// Accepted the invitation. Usually indicates that the user has joined the call
    Accept(2);
}
