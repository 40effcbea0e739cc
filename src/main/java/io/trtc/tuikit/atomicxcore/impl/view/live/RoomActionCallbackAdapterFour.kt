/*
 * Relays CompletionHandler results to an optional TUIRoomDefine.ActionCallback; a null callback
 * turns both methods into no-ops.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

internal class RoomActionCallbackAdapterFour(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {
    override fun onSuccess() {
        callback?.onSuccess()
    }

    override fun onFailure(code: Int, desc: String) {
        // fromInt converts the integer failure code into the engine's error enum, and the
        // description is forwarded as is.
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}
