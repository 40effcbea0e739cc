/*
 * Forwards CompletionHandler results to an optional TUIRoomDefine.ActionCallback; with a null
 * callback both results are dropped.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class RoomActionCallbackAdapter(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {
    override fun onSuccess() {
        callback?.onSuccess()
    }

    override fun onFailure(code: Int, desc: String) {
        // The integer code is mapped through TUICommonDefine.Error.fromInt, and the description is
        // kept as is.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}
