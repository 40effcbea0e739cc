/*
 * Bridges one live room's audience store to a hybrid layer by turning its state and listener
 * callbacks into events sent through the inherited dispatchEvent. Two flow collectors push changes
 * to the audience list and count. A listener object forwards join, leave and message-disable
 * callbacks. User and list payloads are serialized to JSON strings with the shared Gson, while
 * counts and flags go as raw values. dispatchCurrentState answers a one-off request for a single
 * state name, and stopObserving detaches the listener that startObserving registered and clears
 * keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveAudienceDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    private var eventListener: LiveAudienceListener? = null

    /**
     * Template key for every emitted event: state events copy it with a new name, and listener
     * events also switch type to "listener", so each event carries this liveID.
     */
    private val baseKey = HybridListenerKey("state", "LiveAudienceStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        // Keys whose name is neither "audienceList" nor "audienceCount" fall through the when and
        // dispatch nothing.
        val state = LiveAudienceStore.create(liveID).liveAudienceState
        when (key.name) {
            "audienceList" -> {
                val list = state.audienceList.value
                // The list travels as a JSON string inside the map rather than as a nested
                // structure, so the receiver must parse it again.
                dispatchEvent(key, mapOf<String, Any?>("audienceList" to getSharedGson().toJson(list)))
            }
            "audienceCount" -> dispatchEvent(key, mapOf<String, Any?>("audienceCount" to state.audienceCount.value))
        }
    }

    override fun startObserving() {
        // State flows never complete, so each collector runs until the observer scope is cancelled.
        observerScope.launch(Dispatchers.Main) {
            LiveAudienceStore.create(liveID).liveAudienceState.audienceList.collect { list ->
                dispatchEvent(baseKey.copy(name = "audienceList"), mapOf<String, Any?>("audienceList" to getSharedGson().toJson(list)))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LiveAudienceStore.create(liveID).liveAudienceState.audienceCount.collect { count ->
                dispatchEvent(baseKey.copy(name = "audienceCount"), mapOf<String, Any?>("audienceCount" to count))
            }
        }

        // Each callback becomes one event named after the callback, with a payload key of admin,
        // audience or owner depending on the role.
        val listener = object : LiveAudienceListener() {
            override fun onAdminJoined(admin: LiveUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onAdminJoined"),
                    mapOf<String, Any?>("admin" to getSharedGson().toJson(admin)))
            }
            override fun onAdminLeft(admin: LiveUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onAdminLeft"),
                    mapOf<String, Any?>("admin" to getSharedGson().toJson(admin)))
            }
            override fun onAudienceJoined(audience: LiveUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onAudienceJoined"),
                    mapOf<String, Any?>("audience" to getSharedGson().toJson(audience)))
            }
            override fun onAudienceLeft(audience: LiveUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onAudienceLeft"),
                    mapOf<String, Any?>("audience" to getSharedGson().toJson(audience)))
            }
            // isDisable is sent as a raw Boolean beside the JSON-encoded audience.
            override fun onAudienceMessageDisabled(audience: LiveUserInfo, isDisable: Boolean) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onAudienceMessageDisabled"),
                    mapOf<String, Any?>("audience" to getSharedGson().toJson(audience), "isDisable" to isDisable))
            }
            override fun onOwnerJoined(owner: LiveUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onOwnerJoined"),
                    mapOf<String, Any?>("owner" to getSharedGson().toJson(owner)))
            }
            override fun onOwnerLeft(owner: LiveUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onOwnerLeft"),
                    mapOf<String, Any?>("owner" to getSharedGson().toJson(owner)))
            }
        }
        // Kept so stopObserving can pass this same instance to removeLiveAudienceListener.
        eventListener = listener
        LiveAudienceStore.create(liveID).addLiveAudienceListener(listener)
    }

    override fun stopObserving() {
        // The null check makes a stop without a prior start, or a second stop, skip removal, while
        // keys are still cleared in every case.
        eventListener?.let {
            LiveAudienceStore.create(liveID).removeLiveAudienceListener(it)
            eventListener = null
        }
        keys.clear()
    }
}
