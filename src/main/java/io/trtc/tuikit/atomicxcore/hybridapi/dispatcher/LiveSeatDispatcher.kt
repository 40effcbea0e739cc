/*
 * Bridges one liveID's seat store to the dispatcher's event emitter. startObserving streams the
 * seatList, canvas and speakingUsers flows through their collectors and registers a listener for
 * admin camera and microphone actions. dispatchCurrentState answers a request for one state name
 * with its current value. Every event key is copied from baseKey with its name and, for callbacks,
 * its type changed, and payloads are JSON strings built with sharedGson.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveSeatDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit,
) : Dispatcher(eventEmitter) {

    /**
     * Template key for every event from this dispatcher, typed "state" and scoped to LiveSeatStore
     * and this liveID; collectors and callbacks copy it, overriding only name or type.
     */
    internal val baseKey = HybridListenerKey("state", "LiveSeatStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // Reads the store's current values on demand; a key name other than seatList, canvas or
        // speakingUsers dispatches nothing.
        val state = LiveSeatStore.create(liveID).liveSeatState
        when (key.name) {
            "seatList" -> dispatchEvent(key, mapOf("seatList" to sharedGson.toJson(state.seatList.value)))
            "canvas" -> dispatchEvent(key, mapOf("canvas" to sharedGson.toJson(state.canvas.value)))
            "speakingUsers" -> dispatchEvent(key, mapOf("speakingUsers" to sharedGson.toJson(state.speakingUsers.value)))
        }
    }

    /**
     * Kept so stopObserving can remove the same instance that startObserving added; null before
     * start and after stop.
     */
    private var eventListener: LiveSeatListener? = null

    override fun startObserving() {
        // Each flow gets its own coroutine on the main dispatcher, because collect suspends until
        // its flow completes and would block any collection launched after it.
        observerScope.launch(Dispatchers.Main) {
            LiveSeatStore.create(liveID).liveSeatState.seatList.collect(SeatListCollector(this@LiveSeatDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            LiveSeatStore.create(liveID).liveSeatState.canvas.collect(CanvasCollector(this@LiveSeatDispatcher))
        }
        observerScope.launch(Dispatchers.Main) {
            LiveSeatStore.create(liveID).liveSeatState.speakingUsers.collect(SpeakingUsersCollector(this@LiveSeatDispatcher))
        }

        val listener = object : LiveSeatListener() {
            // Open callbacks send the policy's value; close callbacks send an empty payload.
            override fun onLocalCameraOpenedByAdmin(policy: DeviceControlPolicy) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onLocalCameraOpenedByAdmin"),
                    mapOf("policy" to policy.value)
                )
            }

            override fun onLocalCameraClosedByAdmin() {
                dispatchEvent(baseKey.copy(type = "listener", name = "onLocalCameraClosedByAdmin"),
                    emptyMap()
                )
            }

            override fun onLocalMicrophoneOpenedByAdmin(policy: DeviceControlPolicy) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onLocalMicrophoneOpenedByAdmin"),
                    mapOf("policy" to policy.value)
                )
            }

            override fun onLocalMicrophoneClosedByAdmin() {
                dispatchEvent(baseKey.copy(type = "listener", name = "onLocalMicrophoneClosedByAdmin"),
                    emptyMap()
                )
            }
        }
        eventListener = listener
        LiveSeatStore.create(liveID).addLiveSeatEventListener(listener)
    }

    override fun stopObserving() {
        eventListener?.let {
            LiveSeatStore.create(liveID).removeLiveSeatEventListener(it)
        }
        eventListener = null
        keys.clear()
    }
}
