/*
 * Forwards one live room's co-host state and callbacks to a hybrid layer as string-keyed event
 * payloads. For the room given by liveID, dispatchCurrentState sends a one-off snapshot of a
 * single field on request. startObserving starts one collector per state flow and registers a
 * CoHostListener, so later changes also reach dispatchEvent from the Dispatcher base. Objects
 * travel as JSON text from sharedGson, and absent users travel as the literal string "null".
 * stopObserving unregisters the listener and empties keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CoHostDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * Kept so stopObserving can remove the exact instance that startObserving registered; it is
     * null whenever no listener is registered.
     */
    private var eventListener: CoHostListener? = null

    /**
     * Template key of type "state" for this room. Each event copies it with its own name, and
     * listener callbacks also change the type to "listener".
     */
    private val baseKey = HybridListenerKey("state", "CoHostStore", "", liveID, null)

    /**
     * Looks up the store for liveID and sends only the field named by key.name; an unrecognised
     * name sends nothing. coHostStatus sends the status's inner value, while the list and user
     * fields are sent as JSON strings.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = CoHostStore.create(liveID).coHostState
        when (key.name) {
            "coHostStatus" -> dispatchEvent(key, mapOf("coHostStatus" to state.coHostStatus.value.value))
            "connected" -> dispatchEvent(key, mapOf("connected" to sharedGson.toJson(state.connected.value)))
            "invitees" -> dispatchEvent(key, mapOf("invitees" to sharedGson.toJson(state.invitees.value)))
            "applicant" -> {
                // A missing applicant is sent as the text "null", so every payload value stays a
                // non-null String.
                val applicant = state.applicant.value?.let { sharedGson.toJson(it) } ?: "null"
                dispatchEvent(key, mapOf("applicant" to applicant))
            }
        }
    }

    override fun startObserving() {
        // Each of the four flows gets its own coroutine on the main dispatcher, so one field's
        // updates never wait on another's collector. Every emitted value is wrapped in a fresh map
        // under the same field name that dispatchCurrentState uses.
        observerScope.launch(Dispatchers.Main) {
            CoHostStore.create(liveID).coHostState.coHostStatus.collect { status ->
                val data = mutableMapOf<String, Any>()
                data["coHostStatus"] = status.value
                dispatchEvent(baseKey.copy(name = "coHostStatus"), data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoHostStore.create(liveID).coHostState.connected.collect { list ->
                val data = mutableMapOf<String, Any>()
                data["connected"] = sharedGson.toJson(list)
                dispatchEvent(baseKey.copy(name = "connected"), data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoHostStore.create(liveID).coHostState.invitees.collect { list ->
                val data = mutableMapOf<String, Any>()
                data["invitees"] = sharedGson.toJson(list)
                dispatchEvent(baseKey.copy(name = "invitees"), data)
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoHostStore.create(liveID).coHostState.applicant.collect { info ->
                val data = mutableMapOf<String, Any>()
                data["applicant"] = info?.let { sharedGson.toJson(it) } ?: "null"
                dispatchEvent(baseKey.copy(name = "applicant"), data)
            }
        }
        // Listener events are forwarded under a "listener" key named after the callback
        eventListener = object : CoHostListener() {
            override fun onCoHostRequestReceived(inviter: SeatUserInfo, extensionInfo: String) {
                val data = mutableMapOf<String, Any>()
                data["inviter"] = sharedGson.toJson(inviter)
                data["extensionInfo"] = extensionInfo
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestReceived"), data)
            }
            override fun onCoHostRequestCancelled(inviter: SeatUserInfo, invitee: SeatUserInfo?) {
                val data = mutableMapOf<String, Any>()
                data["inviter"] = sharedGson.toJson(inviter)
                // A cancellation may have no invitee; it is encoded as "null", the same way a
                // missing applicant is.
                data["invitee"] = invitee?.let { sharedGson.toJson(it) } ?: "null"
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestCancelled"), data)
            }
            override fun onCoHostRequestAccepted(invitee: SeatUserInfo) {
                val data = mutableMapOf<String, Any>()
                data["invitee"] = sharedGson.toJson(invitee)
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestAccepted"), data)
            }
            override fun onCoHostRequestRejected(invitee: SeatUserInfo) {
                val data = mutableMapOf<String, Any>()
                data["invitee"] = sharedGson.toJson(invitee)
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestRejected"), data)
            }
            override fun onCoHostRequestTimeout(inviter: SeatUserInfo, invitee: SeatUserInfo) {
                val data = mutableMapOf<String, Any>()
                data["inviter"] = sharedGson.toJson(inviter)
                data["invitee"] = sharedGson.toJson(invitee)
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostRequestTimeout"), data)
            }
            override fun onCoHostUserJoined(userInfo: SeatUserInfo) {
                val data = mutableMapOf<String, Any>()
                data["userInfo"] = sharedGson.toJson(userInfo)
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostUserJoined"), data)
            }
            override fun onCoHostUserLeft(userInfo: SeatUserInfo) {
                val data = mutableMapOf<String, Any>()
                data["userInfo"] = sharedGson.toJson(userInfo)
                dispatchEvent(baseKey.copy(type = "listener", name = "onCoHostUserLeft"), data)
            }
        }
        // The listener is registered only after it is fully built. The non-null assertion holds
        // because eventListener was assigned just above.
        CoHostStore.create(liveID).addCoHostListener(eventListener!!)
    }

    override fun stopObserving() {
        // The removal runs only when a listener is held, so calling this before startObserving, or
        // twice, only clears keys.
        eventListener?.let {
            CoHostStore.create(liveID).removeCoHostListener(it)
            eventListener = null
        }
        // Empties the keys collection inherited from Dispatcher.
        keys.clear()
    }
}
