package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

/**
 * Tells a listener that the call ended; null ids become "" and an unknown media type Audio.
 */
internal class CallEndedEvent(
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
