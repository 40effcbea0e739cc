package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryData
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Live Statistics Callback
 */
internal class LiveStatisticsCallback(
    private val store: LiveSummaryStoreImpl,
) : TUILiveListManager.LiveStatisticsCallback {
    /**
     * A failure is only logged; no polling loop starts and summaryFlow keeps its previous value.
     */
    override fun onError(error: TUICommonDefine.Error?, message: String?) {
        val log = "Response: getLiveStatistics failed error=$error, message=$message"
        store.logger.log(2, log)
    }

    override fun onSuccess(statisticData: TUILiveListManager.LiveStatisticsData) {
        val log = "Response: getLiveStatistics success"
        ErrorLogWriter.logWithCheck(store.logger, log, "message", 0, log)

        // The whole snapshot is replaced, so every field comes from the same response.
        store.summaryFlow.value = LiveSummaryData(
            statisticData.liveDuration,
            statisticData.totalViewers,
            statisticData.totalGiftsSent,
            statisticData.totalUniqueGiftSenders,
            statisticData.totalGiftCoins,
            statisticData.totalLikesReceived,
            statisticData.totalMessageCount
        )

        // Start periodic refresh, unless the room was left while the request was in flight
        if (!store.inRoom) return
        store.pollingJob?.cancel()
        // Cancelling first keeps a single polling loop even if onSuccess fires again.
        store.pollingJob = null
        store.pollingJob = store.scope.launch {
            // The first refresh comes one second after this success, then one every second.
            delay(1000)
            // The loop ends only when pollingJob is cancelled; delay is where cancellation takes
            // effect.
            while (true) {
                // refreshSummary runs on the IO dispatcher, while the loop itself stays in
                // store.scope.
                withContext(Dispatchers.IO) {
                    refreshSummary(store)
                }
                delay(1000)
            }
        }
    }
}

/**
 * One polling step: asks for the live's statistics again. Its answer replaces the summary and
 * restarts the one-second loop, so a single loop keeps running.
 */
private fun refreshSummary(store: LiveSummaryStoreImpl) {
    store.listManager.getLiveStatistics(store.liveID, LiveStatisticsCallback(store))
}
