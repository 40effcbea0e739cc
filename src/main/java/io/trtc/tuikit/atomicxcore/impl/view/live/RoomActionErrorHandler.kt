/*
 * Reports only failures to a room action callback, mapping the code through the common error enum.
 * Success is swallowed, so the callback's onSuccess is never invoked by this handler.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler实现 - 只处理失败回调
 * 
 * 功能：处理操作的失败情况
 */
internal class RoomActionErrorHandler(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onSuccess() {
        // 成功回调不处理
    }

    override fun onFailure(code: Int, desc: String) {
        // 失败：将errorCode转换为TUICommonDefine.Error并通知错误
        val error = TUICommonDefine.Error.fromInt(code)
        callback?.onError(error, desc)
    }
}
