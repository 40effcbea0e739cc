/*
 * Called with each CallListener to report an incoming call. A null id becomes "", and a null or
 * Unknown media type falls back to Audio through the converter. The extra info is kept but not
 * passed on.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType

/**
 * Tells a listener that a call came in.
 */
internal class CallReceivedEvent(
    private val callId: String?,
    private val callMediaType: TUICallDefine.MediaType?,
    private val callExtraInfo: TUICallDefine.CallObserverExtraInfo?,
) : (CallListener) -> Unit {
    override fun invoke(listener: CallListener) {
        listener.onCallReceived(callId ?: "", callMediaType.convert() ?: CallMediaType.Audio)
    }
}
