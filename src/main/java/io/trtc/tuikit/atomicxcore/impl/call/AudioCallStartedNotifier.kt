/*
 * Wraps a call id in a function object that reports an audio call start for that id to any
 * CallListener it is applied to.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

internal class AudioCallStartedNotifier(
    private val callId: String,
) : (CallListener) -> Unit {
    override fun invoke(listener: CallListener) {
        listener.onCallStarted(callId, CallMediaType.Audio)
    }
}
