package io.trtc.tuikit.atomicxcore.api.call

/**
 * Why a call ended; the names follow the call engine's end reasons.
 */
enum class CallEndReason {
    Unknown,
    Hangup,
    Reject,
    NoResponse,
    Offline,
    LineBusy,
    Canceled,
    OtherDeviceAccepted,
    OtherDeviceReject,
    EndByServer
}
