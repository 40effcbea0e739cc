package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

/**
 * Tells a listener that a call ended before it connected (rejected, unanswered, cancelled...):
 * reported as a call end with the engine's reason.
 */
internal class CallNotConnectedEvent(
    private val callId: String?,
    private val callMediaType: TUICallDefine.MediaType?,
    private val reason: TUICallDefine.CallEndReason?,
    private val userId: String?,
) : (CallListener) -> Unit {
    override fun invoke(listener: CallListener) {
        listener.onCallEnded(
            callId ?: "",
            callMediaType.convert() ?: CallMediaType.Audio,
            CallMediaTypeConverter.convert(reason),
            userId ?: ""
        )
    }
}
