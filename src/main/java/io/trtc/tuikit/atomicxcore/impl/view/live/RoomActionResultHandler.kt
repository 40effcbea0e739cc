/*
 * Maps a completion result onto a room action callback: onSuccess passes straight through, and
 * onFailure converts its integer code to the common error enum. A null callback makes both no-ops.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * CompletionHandler实现 - 处理房间操作完成回调
 * 
 * 结果处理：
 * - 成功：返回success
 * - 失败：返回error，通过onError传递失败信息
 */
internal class RoomActionResultHandler(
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
