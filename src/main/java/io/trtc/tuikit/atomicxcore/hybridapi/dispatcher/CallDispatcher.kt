/*
 * Forwards CallStore's observable state and call events to the hybrid host through the base
 * Dispatcher's dispatchEvent. stateFlows names three CallStore state flows. dispatchCurrentState
 * sends one snapshot when asked. startObserving launches a Main-thread collector for each flow and
 * registers one CallListener. Each state value is serialized with sharedGson under its own name,
 * while listener events carry plain fields. stopObserving clears the keys and unregisters the
 * listener.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.call.CallEndReason
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * CallStore events for the hybrid host: the active call, the local participant and all
 * participants as state, and call started, received and ended as listener events.
 */
class CallDispatcher(eventEmitter: EventEmitter) : Dispatcher(eventEmitter) {
    /**
     * Holds the instance added in startObserving, so stopObserving can remove that same object; it
     * is null while not observing.
     */
    private var eventListener: CallListener? = null
    /**
     * Template key for CallStore state; copies change the name, and listener events also replace
     * the first field with "listener".
     */
    private val baseKey = HybridListenerKey("state", "CallStore", "", null, null)

    /**
     * The map is rebuilt from CallStore.shared on every call, and its keys double as the JSON
     * names the host receives.
     */
    private fun stateFlows(): Map<String, StateFlow<Any?>> {
        val state = CallStore.shared.observerState
        return mapOf(
            "activeCall" to state.activeCall,
            "selfInfo" to state.selfInfo,
            "allParticipants" to state.allParticipants,
        )
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // A key whose name is not one of the three states sends nothing.
        val flow = stateFlows()[key.name] ?: return
        // For example, name "selfInfo" gives params {"selfInfo": "<selfInfo as JSON>"}: the value
        // is a JSON string nested in the params.
        dispatchEvent(key, mapOf(key.name to sharedGson.toJson(flow.value)))
    }

    override fun startObserving() {
        stateFlows().forEach { (name, flow) ->
            observerScope.launch(Dispatchers.Main) {
                // A StateFlow gives its current value first, so each state is sent once at start
                // and then again on every change.
                flow.collect { value ->
                    dispatchEvent(baseKey.copy(name = name), mapOf(name to sharedGson.toJson(value)))
                }
            }
        }
        val listener = object : CallListener() {
            override fun onCallStarted(callId: String, mediaType: CallMediaType) {
                dispatchEvent(
                    baseKey.copy("listener", name = "onCallStarted"),
                    mapOf("callId" to callId, "mediaType" to mediaType.value)
                )
            }

            override fun onCallReceived(callId: String, mediaType: CallMediaType) {
                dispatchEvent(
                    baseKey.copy("listener", name = "onCallReceived"),
                    mapOf("callId" to callId, "mediaType" to mediaType.value)
                )
            }

            // The reason goes out as the enum's ordinal, so reordering CallEndReason changes the
            // numbers the host sees.
            override fun onCallEnded(callId: String, mediaType: CallMediaType, endReason: CallEndReason, userId: String) {
                dispatchEvent(
                    baseKey.copy("listener", name = "onCallEnded"),
                    mapOf("callId" to callId, "mediaType" to mediaType.value, "reason" to endReason.ordinal, "userId" to userId)
                )
            }
        }
        eventListener = listener
        CallStore.shared.addListener(listener)
    }

    override fun stopObserving() {
        keys.clear()
        // Only the listener is removed here; the collectors launched in observerScope are not
        // touched by this method.
        eventListener?.let {
            CallStore.shared.removeListener(it)
            eventListener = null
        }
    }
}
