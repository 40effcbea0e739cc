/*
 * Serializes each seat list emitted by the seat state's seatList flow to JSON and dispatches it
 * under the "seatList" key, the same shape dispatchCurrentState produces.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.flow.FlowCollector

internal class SeatListCollector(
    private val dispatcher: LiveSeatDispatcher
) : FlowCollector<List<SeatInfo>> {
    override suspend fun emit(value: List<SeatInfo>) {
        val key = dispatcher.baseKey.copy(name = "seatList")
        dispatcher.dispatchEvent(key, mapOf("seatList" to sharedGson.toJson(value)))
    }
}
