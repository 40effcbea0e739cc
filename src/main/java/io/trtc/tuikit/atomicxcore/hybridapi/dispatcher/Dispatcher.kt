package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import android.util.Log
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base class for all Dispatcher implementations.
 */
abstract class Dispatcher(
    val eventEmitter: (String, String) -> Unit
) {
    val keys = mutableSetOf<HybridListenerKey>()
    private var _observerScope: CoroutineScope? = null

    val observerScope: CoroutineScope
        get() = _observerScope ?: CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun addListener(key: HybridListenerKey) {
        // This check runs before the key is added, so only the first listener creates the scope
        // and starts the collectors.
        if (keys.isEmpty()) {
            _observerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
            startObserving()
        }
        keys += key
        // A new listener gets the current value right away instead of waiting for the next change.
        dispatchCurrentState(key)
    }

    /**
     * Dispatch event to all matching listeners.
     * Matches by name and roomID, and by listenerID unless it is null (wildcard).
     */
    fun dispatchEvent(key: HybridListenerKey, params: Map<String, Any?>) {
        // Iterating a snapshot lets an emitter callback add or remove listeners without changing
        // the set during the loop.
        keys.toSet().forEach { listenerKey ->
            if (listenerKey.name == key.name &&
                listenerKey.roomID == key.roomID &&
                (key.listenerID == null || listenerKey.listenerID == key.listenerID)
            ) {
                // If serializing or emitting fails for one listener, the error is logged and
                // delivery to the others continues.
                try {
                    val listenerKeyJson = listenerKey.toJson()
                    val paramsJson = sharedGson.toJson(params)
                    eventEmitter(listenerKeyJson, paramsJson)
                } catch (e: Exception) {
                    Log.e("Dispatcher", "Error sending event: ${e.message}", e)
                }
            }
        }
    }

    fun hasListeners(): Boolean {
        return keys.isNotEmpty()
    }

    /**
     * Start observing the store. Called when the first listener is added.
     */
    abstract fun startObserving()

    /**
     * Stop observing the store. Called when the last listener is removed.
     */
    abstract fun stopObserving()

    /**
     * Dispatch current state for a newly added listener.
     */
    abstract fun dispatchCurrentState(key: HybridListenerKey)

    fun removeListener(key: HybridListenerKey) {
        keys -= key
        // The null check makes a repeated removal after teardown a no-op. Cancelling the scope
        // stops every collector launched in it.
        if (keys.isEmpty() && _observerScope != null) {
            stopObserving()
            _observerScope?.cancel()
            _observerScope = null
        }
    }
}
