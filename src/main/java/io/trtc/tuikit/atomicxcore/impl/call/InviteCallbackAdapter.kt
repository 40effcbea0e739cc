package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Passes the engine's invite result (the invited user ids) on to the caller's handler.
 */
internal class InviteCallbackAdapter(
    private val completionHandler: CompletionHandler?
) : TUICommonDefine.ValueCallback<List<String>> {
    override fun onSuccess(data: List<String>?) {
        completionHandler?.onSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        completionHandler?.onFailure(errorCode, errorMessage ?: "")
    }
}
