/*
 * Adapts the kit's CompletionHandler to the room engine's ActionCallback. Success passes straight
 * through, and a failure's integer code is turned into a TUICommonDefine.Error before onError is
 * called. A null callback ignores both outcomes.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * 将CompletionHandler结果转发给ActionCallback的回调处理器
 */
internal class ActionCallbackCompletionHandler(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {
    
    override fun onSuccess() {
        callback?.onSuccess()
    }
    
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}
