/*
 * Relays three beauty levels (smooth, whiteness, ruddy) from the shared BaseBeautyStore to hybrid
 * listeners. Unlike the barrage relay, its baseKey carries no liveID, and values are handed to
 * dispatchEvent as they are, without JSON encoding here. dispatchCurrentState answers a one-off
 * request for one level, and startObserving pushes every later change, both keyed by the same
 * level names.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BaseBeautyDispatcher(
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    private val baseKey = HybridListenerKey(
        "state", "BaseBeautyStore", "", null, null
    )

    /**
     * Reads the current value of the field whose name matches key.name; an unknown name sends
     * nothing.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = BaseBeautyStore.shared().baseBeautyState
        when (key.name) {
            "smoothLevel" -> dispatchEvent(key, mapOf(key.name to state.smoothLevel.value))
            "whitenessLevel" -> dispatchEvent(key, mapOf(key.name to state.whitenessLevel.value))
            "ruddyLevel" -> dispatchEvent(key, mapOf(key.name to state.ruddyLevel.value))
        }
    }

    override fun startObserving() {
        // Each level gets its own coroutine because collect suspends until its flow completes, so
        // collecting all three in one coroutine would keep the later ones waiting on the first.
        observerScope.launch(Dispatchers.Main) {
            BaseBeautyStore.shared().baseBeautyState.smoothLevel.collect { value ->
                val key = baseKey.copy(name = "smoothLevel")
                dispatchEvent(key, mapOf(key.name to value))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            BaseBeautyStore.shared().baseBeautyState.whitenessLevel.collect { value ->
                val key = baseKey.copy(name = "whitenessLevel")
                dispatchEvent(key, mapOf(key.name to value))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            BaseBeautyStore.shared().baseBeautyState.ruddyLevel.collect { value ->
                val key = baseKey.copy(name = "ruddyLevel")
                dispatchEvent(key, mapOf(key.name to value))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
