/*
 * Bridges one live room's co-guest state and events from CoGuestStore to a hybrid layer, turning
 * each change into a keyed event whose values are JSON strings. startObserving launches four
 * Main-thread collectors, one per state flow, and registers a host listener and a guest listener
 * whose callbacks emit "listener"-typed keys. stopObserving unregisters both listeners and clears
 * the inherited keys. dispatchCurrentState reads one flow's current value when asked. Each path in
 * the shown code ends in the base class's dispatchEvent, which receives eventEmitter through the
 * constructor.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * liveID selects which CoGuestStore every call here reads from or registers with, and eventEmitter
 * is passed straight to the Dispatcher base.
 */
class CoGuestDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * The listener objects are kept so that stopObserving can remove the exact instances that were
     * added; both stay null until startObserving runs and again after stopObserving.
     */
    private var hostListener: HostListener? = null
    private var guestListener: GuestListener? = null

    // State key of CoGuestStore for this live room; copied for every emitted event.
    private val baseKey = HybridListenerKey("state", "CoGuestStore", "", liveID, null)

    override fun startObserving() {
        // Each collector replaces only the name in baseKey, so type stays "state". The new value
        // is serialized with sharedGson, so the payload holds a JSON string under a key equal to
        // the state name, for example "connected" to the JSON of the connected value.
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.connected.collect { newValue ->
                dispatchEvent(
                    baseKey.copy(name = "connected"),
                    mutableMapOf<String, Any>("connected" to sharedGson.toJson(newValue))
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.invitees.collect { newValue ->
                dispatchEvent(
                    baseKey.copy(name = "invitees"),
                    mutableMapOf<String, Any>("invitees" to sharedGson.toJson(newValue))
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.applicants.collect { newValue ->
                dispatchEvent(
                    baseKey.copy(name = "applicants"),
                    mutableMapOf<String, Any>("applicants" to sharedGson.toJson(newValue))
                )
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CoGuestStore.create(liveID).coGuestState.candidates.collect { newValue ->
                dispatchEvent(
                    baseKey.copy(name = "candidates"),
                    mutableMapOf<String, Any>("candidates" to sharedGson.toJson(newValue))
                )
            }
        }
        // Callbacks switch the key type to "listener" and use the callback's own name as the key
        // name. Booleans and ints go into the payload raw, while user objects are JSON strings.
        hostListener = object : HostListener() {
            override fun onHostInvitationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationResponded"),
                    mutableMapOf<String, Any>("isAccept" to isAccept, "guestUser" to sharedGson.toJson(guestUser))
                )
            }
            // The reason is sent as its value field rather than as JSON, so the receiver gets a
            // plain value, not an encoded object.
            override fun onHostInvitationNoResponse(guestUser: LiveUserInfo, reason: NoResponseReason) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationNoResponse"),
                    mutableMapOf<String, Any>("guestUser" to sharedGson.toJson(guestUser), "reason" to reason.value)
                )
            }
            override fun onGuestApplicationReceived(guestUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationReceived"),
                    mutableMapOf<String, Any>("guestUser" to sharedGson.toJson(guestUser))
                )
            }
            override fun onGuestApplicationCancelled(guestUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationCancelled"),
                    mutableMapOf<String, Any>("guestUser" to sharedGson.toJson(guestUser))
                )
            }
            override fun onGuestApplicationProcessedByOtherHost(guestUser: LiveUserInfo, hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationProcessedByOtherHost"),
                    mutableMapOf<String, Any>("guestUser" to sharedGson.toJson(guestUser), "hostUser" to sharedGson.toJson(hostUser))
                )
            }
        }
        // The guest listener follows the same key and payload pattern as the host listener, but
        // covers the invitations, application answers and seat removals seen from the guest side.
        guestListener = object : GuestListener() {
            override fun onHostInvitationReceived(hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationReceived"),
                    mutableMapOf<String, Any>("hostUser" to sharedGson.toJson(hostUser))
                )
            }
            override fun onHostInvitationCancelled(hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onHostInvitationCancelled"),
                    mutableMapOf<String, Any>("hostUser" to sharedGson.toJson(hostUser))
                )
            }
            override fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationResponded"),
                    mutableMapOf<String, Any>("isAccept" to isAccept, "hostUser" to sharedGson.toJson(hostUser))
                )
            }
            override fun onGuestApplicationNoResponse(reason: NoResponseReason) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onGuestApplicationNoResponse"),
                    mutableMapOf<String, Any>("reason" to reason.value)
                )
            }
            // seatIndex is passed as a raw Int next to the JSON-encoded host.
            override fun onKickedOffSeat(seatIndex: Int, hostUser: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onKickedOffSeat"),
                    mutableMapOf<String, Any>("seatIndex" to seatIndex, "hostUser" to sharedGson.toJson(hostUser))
                )
            }
        }
        // Registration happens only after both listener objects are built, so no callback can
        // arrive before its field is set.
        hostListener?.let { CoGuestStore.create(liveID).addHostListener(it) }
        guestListener?.let { CoGuestStore.create(liveID).addGuestListener(it) }
    }

    /**
     * Removal passes the same objects that were added. The fields are nulled afterwards, so a
     * second stopObserving call finds nothing to remove.
     */
    override fun stopObserving() {
        hostListener?.let {
            CoGuestStore.create(liveID).removeHostListener(it)
        }
        hostListener = null
        guestListener?.let {
            CoGuestStore.create(liveID).removeGuestListener(it)
        }
        guestListener = null
        // Clears the keys collection inherited from Dispatcher once both listeners are gone.
        keys.clear()
    }

    /**
     * The caller's key is echoed back unchanged instead of being rebuilt from baseKey. The payload
     * is a snapshot of the flow's value at this moment, in the same JSON form the collectors use.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val coGuestState = CoGuestStore.create(liveID).coGuestState
        // A name other than the four state names matches no branch, so nothing is emitted.
        when (key.name) {
            "connected" -> dispatchEvent(key, mapOf("connected" to sharedGson.toJson(coGuestState.connected.value)))
            "invitees" -> dispatchEvent(key, mapOf("invitees" to sharedGson.toJson(coGuestState.invitees.value)))
            "applicants" -> dispatchEvent(key, mapOf("applicants" to sharedGson.toJson(coGuestState.applicants.value)))
            "candidates" -> dispatchEvent(key, mapOf("candidates" to sharedGson.toJson(coGuestState.candidates.value)))
        }
    }
}
