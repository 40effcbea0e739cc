/*
 * Forwards a stop-live result to a StopLiveCallback and passes the LiveStatisticsData through
 * unchanged, unlike the ActionCallback variant. Failure codes become TUICommonDefine.Error values,
 * and a null callback ignores both outcomes.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler

/**
 * 使用StopLiveCallback的停止直播完成回调处理器
 */
internal class StopLiveCallbackHandler(
    private val callback: TUILiveListManager.StopLiveCallback?
) : StopLiveCompletionHandler {
    
    override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
        callback?.onSuccess(statisticsData)
    }
    
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }
}
