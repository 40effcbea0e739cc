package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Engine callback (action result or JSON call response, code 0 = success) to a CompletionHandler;
 * the optional actions run first, on success or on error.
 */
class CompletionHandlerAdapter(
    private val handler: CompletionHandler? = null,
    private val onSuccess: (() -> Unit)? = null,
    private val onError: ((Int, String) -> Unit)? = null,
) : TUIRoomDefine.ActionCallback, TUIRoomDefine.JsonAPIResponseCallback {

    override fun onSuccess() {
        onSuccess?.invoke()
        handler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error?, message: String?) {
        fail(error?.value ?: TUICommonDefine.Error.FAILED.value, message ?: "")
    }

    override fun onResponse(code: Int, message: String?, data: String?) {
        if (code == 0) onSuccess() else fail(code, message ?: "")
    }

    private fun fail(code: Int, message: String) {
        onError?.invoke(code, message)
        handler?.onFailure(code, message)
    }
}
