/*
 * Adapts a stop-live result to a plain ActionCallback. ActionCallback has no place for statistics,
 * so the LiveStatisticsData given to onSuccess is dropped. On failure, the integer code is mapped
 * to TUICommonDefine.Error, and a null callback ignores both outcomes.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler

/**
 * 使用callback的停止直播完成回调处理器
 */
internal class LiveStopActionHandler(
    private val callback: TUIRoomDefine.ActionCallback?
) : StopLiveCompletionHandler {
    
    override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
        callback?.onSuccess()
    }
    
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}
