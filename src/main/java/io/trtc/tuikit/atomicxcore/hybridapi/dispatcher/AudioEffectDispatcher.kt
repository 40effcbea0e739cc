/*
 * Relays the shared audio effect store's state to hybrid listeners as events keyed by property
 * name. dispatchCurrentState sends one current value for a requested key, while startObserving
 * launches one main-thread collector per property that emits each change under a copy of baseKey.
 * Both paths send a single-entry map whose key matches the property name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioEffectDispatcher(
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    // Template key for state events; each observer fills in the property name.
    private val baseKey = HybridListenerKey("state", "AudioEffectStore", "", null, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = AudioEffectStore.shared().audioEffectState
        // Unrecognized names match no branch, so nothing is sent.
        when (key.name) {
            "audioChangerType" -> {
                // The changer and reverb types are unwrapped twice, first the flow's value and
                // then its value field, so the event carries the underlying value rather than the
                // type object.
                dispatchEvent(key, mapOf("audioChangerType" to state.audioChangerType.value.value))
            }
            "audioReverbType" -> {
                dispatchEvent(key, mapOf("audioReverbType" to state.audioReverbType.value.value))
            }
            "isEarMonitorOpened" -> {
                dispatchEvent(key, mapOf("isEarMonitorOpened" to state.isEarMonitorOpened.value))
            }
            "earMonitorVolume" -> {
                dispatchEvent(key, mapOf("earMonitorVolume" to state.earMonitorVolume.value))
            }
        }
    }

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.audioChangerType.collect { type ->
                val k = baseKey.copy(name = "audioChangerType")
                dispatchEvent(k, mapOf("audioChangerType" to type.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.audioReverbType.collect { type ->
                val k = baseKey.copy(name = "audioReverbType")
                dispatchEvent(k, mapOf("audioReverbType" to type.value))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.isEarMonitorOpened.collect { opened ->
                val k = baseKey.copy(name = "isEarMonitorOpened")
                dispatchEvent(k, mapOf("isEarMonitorOpened" to opened))
            }
        }

        observerScope.launch(Dispatchers.Main) {
            AudioEffectStore.shared().audioEffectState.earMonitorVolume.collect { volume ->
                val k = baseKey.copy(name = "earMonitorVolume")
                dispatchEvent(k, mapOf("earMonitorVolume" to volume))
            }
        }
    }

    /**
     * Only the registered listener keys are cleared; this method does not touch observerScope.
     */
    override fun stopObserving() {
        keys.clear()
    }
}
