/*
 * Passes only failures to the room action callback, mapping the integer code through the common
 * error enum. A successful completion triggers no callback at all.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler实现 - 只处理失败回调
 */
internal class RoomActionFailureHandler(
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
