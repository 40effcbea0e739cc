/*
 * Every method has an empty default body, so a subclass overrides only the call events it handles.
 */
package io.trtc.tuikit.atomicxcore.api.call

/**
 * Call events; override the ones of interest.
 */
abstract class CallListener {
    open fun onCallStarted(callId: String, mediaType: CallMediaType) {}

    open fun onCallReceived(callId: String, mediaType: CallMediaType) {}

    open fun onCallEnded(callId: String, mediaType: CallMediaType, endReason: CallEndReason, userId: String) {}

    open fun onSuggestSwitchToCellular() {}
}
