package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Response of an engine JSON call to a CompletionHandler: code 0 is success, any other code a
 * failure.
 */
open class EngineCallCompletionAdapter(
    private val handler: CompletionHandler?
) : TUIRoomDefine.JsonAPIResponseCallback {
    override fun onResponse(code: Int, message: String?, data: String?) {
        if (code == 0) handler?.onSuccess() else handler?.onFailure(code, message ?: "")
    }
}
