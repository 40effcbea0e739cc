/*
 * Bridges one live room's gift store to a string event emitter. It pushes the usable-gift list as
 * JSON each time it changes, and forwards each received gift as a listener event.
 * dispatchCurrentState answers a one-off request for the current list by name. startObserving
 * attaches both feeds, and stopObserving detaches the listener and clears the inherited keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.getSharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GiftDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    private var eventListener: GiftListener? = null

    /**
     * Template key: copies change only type and name, so every event carries this liveID.
     */
    private val baseKey: HybridListenerKey = HybridListenerKey("state", "GiftStore", "", liveID, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val store = GiftStore.create(liveID)
        val state = store.giftState
        // Only "usableGifts" is answered; any other name dispatches nothing.
        when (key.name) {
            "usableGifts" -> {
                dispatchEvent(key, mapOf("usableGifts" to getSharedGson().toJson(state.usableGifts.value)))
            }
        }
    }

    override fun startObserving() {
        // Collection runs on the main thread inside observerScope from the Dispatcher base.
        observerScope.launch(Dispatchers.Main) {
            GiftStore.create(liveID).giftState.usableGifts.collect { value ->
                val key = baseKey.copy(name = "usableGifts")
                dispatchEvent(key, mapOf("usableGifts" to getSharedGson().toJson(value)))
            }
        }

        eventListener = object : GiftListener() {
            override fun onReceiveGift(liveID: String, gift: Gift, count: Int, sender: LiveUserInfo) {
                val key = baseKey.copy(
                    type = "listener",
                    name = "onReceiveGift"
                )
                // Gift and sender are sent as JSON strings, while count is sent as a raw Int.
                dispatchEvent(key, mapOf(
                    "liveID" to liveID,
                    "gift" to getSharedGson().toJson(gift),
                    "count" to count,
                    "sender" to getSharedGson().toJson(sender)
                ))
            }
        }
        GiftStore.create(liveID).addGiftListener(eventListener!!)
    }

    override fun stopObserving() {
        // A second stop finds null and skips removal.
        eventListener?.let {
            GiftStore.create(liveID).removeGiftListener(it)
            eventListener = null
        }
        keys.clear()
    }
}
