/*
 * Bridges the shared LiveListStore to a hybrid layer by turning its state and callbacks into
 * events sent through the inherited dispatchEvent. dispatchCurrentState answers one request with a
 * snapshot of a single state field. startObserving subscribes to three state flows and registers a
 * listener, so later changes are pushed as they happen. Every event reuses one template key with
 * its name swapped per field or callback, and stopObserving unregisters the listener that
 * startObserving stored.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveListDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {
    /**
     * Keeps the exact instance registered in startObserving so stopObserving can remove it; null
     * while none is registered.
     */
    private var eventListener: LiveListListener? = null
    /**
     * Template for every event key: state events copy it with only a new name, callbacks also
     * replace its first value.
     */
    private val baseKey = HybridListenerKey("state", "LiveListStore", "", null, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = LiveListStore.shared().liveState

        // Names other than these three send nothing; liveList and currentLive go out as JSON text,
        // the cursor as its raw value.
        when (key.name) {
            "liveList" -> dispatchEvent(
                key,
                mapOf("liveList" to sharedGson.toJson(state.liveList.value)),
            )

            "liveListCursor" -> dispatchEvent(
                key,
                mapOf("liveListCursor" to state.liveListCursor.value),
            )

            "currentLive" -> dispatchEvent(
                key,
                mapOf("currentLive" to sharedGson.toJson(state.currentLive.value)),
            )
        }
    }

    override fun startObserving() {
        // Each flow has its own collector on the main thread, so a change to one field emits only
        // that field's event.
        observerScope.launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.liveList
                .collect { value ->
                    val key = baseKey.copy(name = "liveList")
                    dispatchEvent(
                        key,
                        mapOf("liveList" to sharedGson.toJson(value)),
                    )
                }
        }

        observerScope.launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.liveListCursor
                .collect { value ->
                    val key = baseKey.copy(name = "liveListCursor")
                    dispatchEvent(
                        key,
                        mapOf("liveListCursor" to value),
                    )
                }
        }

        observerScope.launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.currentLive
                .collect { value ->
                    val key = baseKey.copy(name = "currentLive")
                    dispatchEvent(
                        key,
                        mapOf("currentLive" to sharedGson.toJson(value)),
                    )
                }
        }

        val listener = object : LiveListListener() {
            override fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {
                // The positional first argument turns the "state" template into a "listener" key,
                // separating callbacks from state updates of the same store.
                val key = baseKey.copy("listener", name = "onLiveEnded")
                dispatchEvent(
                    key,
                    mapOf(
                        "liveID" to liveID,
                        "reason" to reason.value,
                        "message" to message,
                    ),
                )
            }

            override fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {
                val key = baseKey.copy("listener", name = "onKickedOutOfLive")
                dispatchEvent(
                    key,
                    mapOf(
                        "liveID" to liveID,
                        "reason" to reason.value,
                        "message" to message,
                    ),
                )
            }
        }
        eventListener = listener
        LiveListStore.shared().addLiveListListener(listener)
    }

    override fun stopObserving() {
        // Drops the keys tracked by the base Dispatcher; with no listener stored, nothing else
        // happens.
        keys.clear()
        eventListener?.let {
            LiveListStore.shared().removeLiveListListener(it)
            eventListener = null
        }
    }
}
