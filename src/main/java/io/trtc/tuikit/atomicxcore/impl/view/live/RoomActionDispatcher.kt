/*
 * Forwards completion results to a room action callback, converting the integer failure code to
 * the engine's common error enum. With a null callback, both outcomes are dropped without effect.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler实现 - 处理房间操作完成回调
 * 
 * 特点：
 * - 成功回调：不传递额外参数
 * - 失败回调：传递错误码和错误信息
 */
internal class RoomActionDispatcher(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    override fun onSuccess() {
        callback?.onSuccess()
    }

    override fun onFailure(code: Int, desc: String) {
        // 失败：将errorCode转换为TUICommonDefine.Error
        val error = TUICommonDefine.Error.fromInt(code)
        callback?.onError(error, desc)
    }
}
