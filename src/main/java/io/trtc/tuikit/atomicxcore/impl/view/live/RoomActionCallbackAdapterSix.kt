/*
 * Forwards CompletionHandler success and failure to an optional TUIRoomDefine.ActionCallback; with
 * no callback, both are silently dropped.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class RoomActionCallbackAdapterSix(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {
    override fun onSuccess() {
        callback?.onSuccess()
    }

    override fun onFailure(code: Int, desc: String) {
        // The failure code is converted with fromInt into an engine error enum, and the
        // description is forwarded untouched.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}
