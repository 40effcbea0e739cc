/*
 * Turns each LiveSummaryData emitted by the summary flow into a JSON string and dispatches it
 * under the "summaryData" key, matching LiveSummaryDispatcher's snapshot for that name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryData
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryDataCollector(
    private val dispatcher: LiveSummaryDispatcher
) : FlowCollector<LiveSummaryData> {
    override suspend fun emit(value: LiveSummaryData) {
        val key = dispatcher.baseKey.copy(name = "summaryData")
        dispatcher.dispatchEvent(key, mapOf("summaryData" to sharedGson.toJson(value)))
    }
}
