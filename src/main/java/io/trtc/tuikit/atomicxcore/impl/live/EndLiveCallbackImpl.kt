/*
 * Completes a stop-live request. Either outcome logs and then replaces liveInfoFlow with a blank
 * LiveInfo using the VideoDynamicGrid9Seats template, so the store drops the ended live whether or
 * not the engine succeeded. The optional handler then gets either the engine's statistics or the
 * error code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler

import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

/**
 * Single Responsibility: Handle endLive callback
 */
internal class EndLiveCallbackImpl(
    private val store: LiveListStoreImpl,
    private val handler: StopLiveCompletionHandler?
) : TUILiveListManager.StopLiveCallback {
    override fun onSuccess(statisticsData: TUILiveListManager.LiveStatisticsData) {
        ErrorLogWriter.logWithCheck(store.logger, "endLive onSuccess", "message", 0, "endLive onSuccess")
        store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        handler?.onSuccess(statisticsData)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2, "endLive onError: $error, $message")
        // The reset also runs on failure, and it runs before the handler, so the handler sees the
        // blank LiveInfo in every case.
        store.liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
        handler?.onFailure(error.value, message)
    }
}
