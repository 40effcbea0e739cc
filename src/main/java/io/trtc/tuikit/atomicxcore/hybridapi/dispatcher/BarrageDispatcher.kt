/*
 * Relays the barrage message list of one live room, chosen by liveID, to hybrid listeners as JSON
 * text. dispatchCurrentState sends a single snapshot when asked, while startObserving launches a
 * main-thread coroutine that collects messageList and sends every new list under a key named
 * "messageList" derived from baseKey.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BarrageDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Template key whose fourth field holds liveID; only the name is swapped per event through
     * copy.
     */
    private val baseKey = HybridListenerKey(
        "state", "BarrageStore", "", liveID, null
    )

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // The store is looked up by liveID on each call rather than held in a field.
        val barrageState = BarrageStore.create(liveID).barrageState
        when (key.name) {
            "messageList" -> {
                val value = barrageState.messageList.value
                val eventContent = sharedGson.toJson(value)
                dispatchEvent(key, mapOf(key.name to eventContent))
            }
        }
    }

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            val barrageState = BarrageStore.create(liveID).barrageState
            // Each emission re-serializes the full list, not just the added messages.
            barrageState.messageList.collect { value ->
                val key = baseKey.copy(name = "messageList")
                val eventContent = sharedGson.toJson(value)
                dispatchEvent(key, mapOf(key.name to eventContent))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
