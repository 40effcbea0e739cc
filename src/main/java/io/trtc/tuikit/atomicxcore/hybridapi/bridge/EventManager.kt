/*
 * Routes listener keys from the hybrid layer to dispatchers that push store events out through the
 * shared eventEmitter callback. Each key is matched by its store name in a fixed order.
 * Room-scoped stores keep one dispatcher per room ID in their own map, and chat stores go to the
 * ChatStoreManager. The other global stores share one lazily created dispatcher each. Removal
 * walks the same order and drops a room's dispatcher from its map once it has no listeners left.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.AudioEffectDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BarrageDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BaseBeautyDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BattleDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CallDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CoGuestDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CoHostDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.DeviceDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GiftDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LikeDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveAudienceDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveSeatDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveSummaryDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LoginDispatcher

/**
 * Both constructor arguments are shared with other owners; every dispatcher created here gets the
 * same eventEmitter, so all events leave through one callback.
 */
class EventManager(private val chatStoreManager: ChatStoreManager,
                   private val eventEmitter: (String, String) -> Unit) {

    /**
     * Nine room-scoped maps keyed by roomID; an entry appears on the first add for that room and
     * disappears when its dispatcher reports no listeners.
     */
    private val likeDispatcherMap: MutableMap<String, LikeDispatcher> = mutableMapOf()
    private val giftDispatcherMap: MutableMap<String, GiftDispatcher> = mutableMapOf()
    private val battleDispatcherMap: MutableMap<String, BattleDispatcher> = mutableMapOf()
    private val coGuestDispatcherMap: MutableMap<String, CoGuestDispatcher> = mutableMapOf()
    private val coHostDispatcherMap: MutableMap<String, CoHostDispatcher> = mutableMapOf()
    private val liveAudienceDispatcherMap: MutableMap<String, LiveAudienceDispatcher> = mutableMapOf()
    private val liveSeatDispatcherMap: MutableMap<String, LiveSeatDispatcher> = mutableMapOf()
    private val liveSummaryDispatcherMap: MutableMap<String, LiveSummaryDispatcher> = mutableMapOf()
    private val barrageDispatcherMap: MutableMap<String, BarrageDispatcher> = mutableMapOf()

    /**
     * One slot per global store, filled on first use by getStoreObserver and never cleared here,
     * so such a dispatcher lives as long as this manager.
     */
    private var loginDispatcher: LoginDispatcher? = null
    private var liveListDispatcher: LiveListDispatcher? = null
    private var deviceDispatcher: DeviceDispatcher? = null
    private var baseBeautyDispatcher: BaseBeautyDispatcher? = null
    private var audioEffectDispatcher: AudioEffectDispatcher? = null
    private var callDispatcher: CallDispatcher? = null

    /**
     * Each check returns true once it has claimed the key, so only one handler sees a given key.
     * The chat store manager is asked only after all nine room stores decline, and the global
     * observers only after it declines.
     */
    fun addListener(key: HybridListenerKey) {
        if (addListenerForMapStore(key, "LikeStore", likeDispatcherMap) { roomId -> LikeDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "GiftStore", giftDispatcherMap) { roomId -> GiftDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "BattleStore", battleDispatcherMap) { roomId -> BattleDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "CoGuestStore", coGuestDispatcherMap) { roomId -> CoGuestDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "CoHostStore", coHostDispatcherMap) { roomId -> CoHostDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveAudienceStore", liveAudienceDispatcherMap) { roomId -> LiveAudienceDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveSeatStore", liveSeatDispatcherMap) { roomId -> LiveSeatDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveSummaryStore", liveSummaryDispatcherMap) { roomId -> LiveSummaryDispatcher(roomId, eventEmitter) }) return
        if (addListenerForMapStore(key, "BarrageStore", barrageDispatcherMap) { roomId -> BarrageDispatcher(roomId, eventEmitter) }) return
        if (addListenerForChatStore(key)) return
        
        // A null here means the store name matched no known global store, so the key is dropped
        // without error.
        val observer = getStoreObserver(key)
        observer?.addListener(key)
    }

    private fun addListenerForChatStore(key: HybridListenerKey): Boolean {
        return chatStoreManager.addListenerForChatStore(key)
    }

    /**
     * Returns false only when the key names a different store. Once the name matches it returns
     * true even if nothing is registered, so a "GiftStore" key with a null roomID is consumed as a
     * no-op instead of falling through to later checks.
     */
    private fun addListenerForMapStore(
        key: HybridListenerKey,
        storeName: String,
        dispatcherMap: MutableMap<String, out Dispatcher>,
        dispatcherCreator: (String) -> Dispatcher
    ): Boolean {
        if (key.store != storeName) return false
        
        val roomId = key.roomID ?: return true
        // The out-projected map cannot accept writes, so it is cast back; this holds only while
        // each caller's creator builds the map's own dispatcher type.
        @Suppress("UNCHECKED_CAST")
        val map = dispatcherMap as MutableMap<String, Dispatcher>
        // The first key for a room creates its dispatcher, and later keys reuse it, so two
        // listeners on room "r1" in LikeStore share one LikeDispatcher.
        val dispatcher = map.getOrPut(roomId) { dispatcherCreator(roomId) }
        dispatcher.addListener(key)
        return true
    }

    /**
     * Global stores ignore roomID. A remove that arrives before any add also creates the
     * dispatcher, because removeListener goes through this same lookup.
     */
    private fun getStoreObserver(key: HybridListenerKey): Dispatcher? {
        if (key.store == "LiveListStore") {
            if (liveListDispatcher == null) {
                liveListDispatcher = LiveListDispatcher(eventEmitter)
            }
            return liveListDispatcher
        }

        if (key.store == "DeviceStore") {
            if (deviceDispatcher == null) {
                deviceDispatcher = DeviceDispatcher(eventEmitter)
            }
            return deviceDispatcher
        }

        if (key.store == "BaseBeautyStore") {
            if (baseBeautyDispatcher == null) {
                baseBeautyDispatcher = BaseBeautyDispatcher(eventEmitter)
            }
            return baseBeautyDispatcher
        }

        if (key.store == "AudioEffectStore") {
            if (audioEffectDispatcher == null) {
                audioEffectDispatcher = AudioEffectDispatcher(eventEmitter)
            }
            return audioEffectDispatcher
        }

        if (key.store == "LoginStore") {
            if (loginDispatcher == null) {
                loginDispatcher = LoginDispatcher(eventEmitter)
            }
            return loginDispatcher
        }

        if (key.store == "CallStore") {
            if (callDispatcher == null) {
                callDispatcher = CallDispatcher(eventEmitter)
            }
            return callDispatcher
        }

        return null
    }

    /**
     * Checks run in the same order as addListener, so a key reaches the handler it was added
     * through.
     */
    fun removeListener(key: HybridListenerKey) {
        if (removeListenerForMapStore(key, "LikeStore", likeDispatcherMap)) return
        if (removeListenerForMapStore(key, "GiftStore", giftDispatcherMap)) return
        if (removeListenerForMapStore(key, "BattleStore", battleDispatcherMap)) return
        if (removeListenerForMapStore(key, "CoGuestStore", coGuestDispatcherMap)) return
        if (removeListenerForMapStore(key, "CoHostStore", coHostDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveAudienceStore", liveAudienceDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveSeatStore", liveSeatDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveSummaryStore", liveSummaryDispatcherMap)) return
        if (removeListenerForMapStore(key, "BarrageStore", barrageDispatcherMap)) return
        if (removeListenerForChatStore(key)) return
        
        val observer = getStoreObserver(key)
        observer?.removeListener(key)
    }

    private fun removeListenerForChatStore(key: HybridListenerKey): Boolean {
        return chatStoreManager.removeListenerForChatStore(key)
    }

    private fun removeListenerForMapStore(
        key: HybridListenerKey,
        storeName: String,
        dispatcherMap: MutableMap<String, out Dispatcher>
    ): Boolean {
        if (key.store != storeName) return false
        
        // A key with no roomID, or for a room without a dispatcher, is still claimed and does
        // nothing.
        val roomId = key.roomID ?: return true
        @Suppress("UNCHECKED_CAST")
        val map = dispatcherMap as MutableMap<String, Dispatcher>
        val dispatcher = map[roomId] ?: return true
        dispatcher.removeListener(key)
        // Drop the room's dispatcher once nobody listens to it anymore
        if (!dispatcher.hasListeners()) {
            // Any later add for this room builds a new dispatcher rather than reviving the old
            // one.
            map.remove(roomId)
        }
        return true
    }
}
