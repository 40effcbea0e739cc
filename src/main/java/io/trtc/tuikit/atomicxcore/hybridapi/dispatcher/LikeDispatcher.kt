/*
 * Relays one live room's like data to the hybrid bridge: the total like count as a state event and
 * each incoming likes message as a listener event, both keyed from baseKey. The store is fetched
 * through LikeStore.create(liveID) at each use rather than kept in a field. startObserving starts
 * the count collector and registers a listener. The listener is stored so that stopObserving can
 * remove that same instance.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LikeDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit,
) : Dispatcher(eventEmitter) {

    /**
     * Null means no listener is currently registered with the store.
     */
    private var eventListener: LikeListener? = null
    /**
     * The template for every key sent here: type "state", the LikeStore name and this liveID, with
     * the name set per event.
     */
    private val baseKey = HybridListenerKey("state", "LikeStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = LikeStore.create(liveID).likeState
        when (key.name) {
            "totalLikeCount" -> dispatchEvent(key, mapOf("totalLikeCount" to state.totalLikeCount.value))
            else -> {}
        }
    }

    override fun startObserving() {
        // Runs on the main dispatcher, so each count reaches dispatchEvent on the main thread.
        observerScope.launch(Dispatchers.Main) {
            LikeStore.create(liveID).likeState.totalLikeCount.collect { count ->
                dispatchEvent(baseKey.copy(name = "totalLikeCount"), mapOf("totalLikeCount" to count))
            }
        }

        val listener = object : LikeListener() {
            // This liveID parameter shadows the constructor's, so the event carries the ID from
            // the message.
            override fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {
                val key = baseKey.copy(type = "listener", name = "onReceiveLikesMessage")
                // The sender is nested as a JSON string from sharedGson, while the count stays a
                // raw Long.
                dispatchEvent(key, mapOf(
                    "liveID" to liveID,
                    "totalLikesReceived" to totalLikesReceived,
                    "sender" to sharedGson.toJson(sender)
                ))
            }
        }
        eventListener = listener
        LikeStore.create(liveID).addLikeListener(listener)
    }

    override fun stopObserving() {
        // Nulling the field after removal makes a repeated stop skip the store call.
        eventListener?.let {
            LikeStore.create(liveID).removeLikeListener(it)
            eventListener = null
        }
        keys.clear()
    }
}
