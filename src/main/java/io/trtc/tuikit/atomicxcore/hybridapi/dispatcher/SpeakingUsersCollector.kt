package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.flow.FlowCollector

internal class SpeakingUsersCollector(
    private val dispatcher: LiveSeatDispatcher
) : FlowCollector<Map<String, Int>> {
    /**
     * Gson writes the map as a JSON object of string keys to integers.
     */
    override suspend fun emit(value: Map<String, Int>) {
        val key = dispatcher.baseKey.copy(name = "speakingUsers")
        dispatcher.dispatchEvent(key, mapOf("speakingUsers" to sharedGson.toJson(value)))
    }
}
