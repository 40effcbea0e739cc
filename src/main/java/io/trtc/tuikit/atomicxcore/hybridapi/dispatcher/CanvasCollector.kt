/*
 * Forwards each LiveCanvas emitted by the seat state's canvas flow to the dispatcher as a JSON
 * string under the "canvas" key, the same shape dispatchCurrentState sends.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.flow.FlowCollector

internal class CanvasCollector(
    private val dispatcher: LiveSeatDispatcher
) : FlowCollector<LiveCanvas> {
    override suspend fun emit(value: LiveCanvas) {
        val key = dispatcher.baseKey.copy(name = "canvas")
        dispatcher.dispatchEvent(key, mapOf("canvas" to sharedGson.toJson(value)))
    }
}
