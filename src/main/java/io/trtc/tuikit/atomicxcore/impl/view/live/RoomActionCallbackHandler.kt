/*
 * Bridges a completion result to a room-engine action callback. Success is forwarded with no
 * payload, and failures carry the raw code converted to the common error enum, together with the
 * description.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler实现 - 处理房间操作完成回调
 *
 * 功能：将异步操作结果转换为TUIRoomDefine的ActionCallback
 */
internal class RoomActionCallbackHandler(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onSuccess() {
        callback?.onSuccess()
    }

    override fun onFailure(code: Int, desc: String) {
        val error = TUICommonDefine.Error.fromInt(code)
        callback?.onError(error, desc)
    }
}
