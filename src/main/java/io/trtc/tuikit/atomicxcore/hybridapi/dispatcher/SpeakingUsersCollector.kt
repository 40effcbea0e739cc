/*
 * Sends each emitted list of speaking users as JSON under the "speakingUsers" key, mirroring the
 * snapshot LiveSeatDispatcher.dispatchCurrentState sends for that name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.flow.FlowCollector

internal class SpeakingUsersCollector(
    private val dispatcher: LiveSeatDispatcher
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        val key = dispatcher.baseKey.copy(name = "speakingUsers")
        dispatcher.dispatchEvent(key, mapOf("speakingUsers" to sharedGson.toJson(value)))
    }
}
