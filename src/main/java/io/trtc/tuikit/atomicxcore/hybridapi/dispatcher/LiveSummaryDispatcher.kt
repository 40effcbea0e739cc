/*
 * Publishes the summary store's summaryData for one liveID: startObserving streams every change
 * through SummaryDataCollector, and dispatchCurrentState sends the current value as a JSON string
 * when asked for that name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveSummaryDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit,
) : Dispatcher(eventEmitter) {

    internal val baseKey = HybridListenerKey("state", "LiveSummaryStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = LiveSummaryStore.create(liveID).liveSummaryState
        // Any other key name is ignored, since summaryData is the only state exposed here.
        if (key.name == "summaryData") {
            dispatchEvent(key,
                mapOf("summaryData" to sharedGson.toJson(state.summaryData.value))
            )
        }
    }

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            LiveSummaryStore.create(liveID).liveSummaryState.summaryData
                .collect(SummaryDataCollector(this@LiveSummaryDispatcher))
        }
    }

    override fun stopObserving() {
        // No event listener is registered here, so stopping only clears keys.
        keys.clear()
    }
}
