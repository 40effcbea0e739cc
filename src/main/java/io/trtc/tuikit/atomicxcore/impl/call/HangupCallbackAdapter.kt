/*
 * Bridges the engine's hangup result to an optional CompletionHandler; with a null handler, both
 * outcomes do nothing.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Passes the engine's hangup result on to the caller's handler.
 */
internal class HangupCallbackAdapter(
    private val completionHandler: CompletionHandler?
) : TUICommonDefine.Callback {
    override fun onSuccess() {
        completionHandler?.onSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        // A null engine message becomes "", so the handler never gets null.
        completionHandler?.onFailure(errorCode, errorMessage ?: "")
    }
}
