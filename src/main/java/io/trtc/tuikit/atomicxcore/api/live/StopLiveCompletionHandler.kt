/*
 * Result of stopping a live room: the engine's statistics for it, or an error.
 */
package io.trtc.tuikit.atomicxcore.api.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

interface StopLiveCompletionHandler {
    fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData)
    fun onFailure(code: Int, desc: String)
}
