/*
 * Declares the gift API for one live room: observable gift state, a language setting, listener
 * registration, refreshing the usable gift list, and sending gifts. The companion create(liveID)
 * is the way to obtain an instance. It looks in a shared registry that caches stores first by live
 * ID and then by store class name. On a miss it builds the implementation that matches the class
 * name and stores it with putIfAbsent. Repeated calls with the same live ID therefore return the
 * same GiftStore object, and each different live ID gets its own object.
 */
package io.trtc.tuikit.atomicxcore.api.gift

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.ClassTagBuilder
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.impl.ai.AiTranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

import java.util.concurrent.ConcurrentHashMap
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

abstract class GiftStore {
    companion object {
        @JvmStatic
        fun create(liveID: String): GiftStore {
            // The shared registry provides both the logger used for the empty-ID warning and the
            // roomStores cache used below.
            val registry = StoreFactory.shared
            // Global stores are singletons and not kept per live ID
            if (GiftStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as GiftStore
            }
            if (GiftStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as GiftStore
            }
            if (GiftStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as GiftStore
            }
            if (GiftStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as GiftStore
            }
            if (GiftStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as GiftStore
            }
            val logger = registry.logger
            // An empty liveID is only logged at level 1. Creation is not stopped, and the store is
            // still built and cached.
            if (liveID.isEmpty()) {
                logger.log(
                    1,
                    ClassTagBuilder.appendClassName(
                        GiftStore::class.java,
                        StringBuilder("getStore "),
                        " roomID is empty",
                        logger,
                        "message"
                    )
                )
            }
            // Per-room stores are cached by live ID, then by store class name
            val stores = registry.roomStores.getOrPut(liveID) { ConcurrentHashMap() }
            // The class name is the key inside one live ID's map, so each store type can have at
            // most one cached instance per room.
            val key = GiftStore::class.java.name
            var store = stores[key]
            // A null entry means no store of this type exists yet for this live ID, so one is
            // built and then published into the cache.
            if (store == null) {
                val name = GiftStore::class.java.name
                // The branch is chosen by matching class names. For GiftStore the name matches its
                // own branch, so a GiftStoreImpl(liveID) is constructed.
                store = when (name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    MusicStore::class.java.name -> MusicStoreImpl(liveID)
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(liveID)
                    else -> {
                        // A name that matches none of the branches above and is not the AI
                        // transcriber store throws, so an unknown store type fails at creation
                        // time.
                        if (name != AITranscriberStore::class.java.name) {
                            throw Exception("type is not supported")
                        }
                        AiTranscriberStoreImpl(liveID)
                    }
                }
                // Cached under the resolved key, so later lookups for this live ID return this
                // instance instead of building another; a racing caller's instance stored first wins.
                store = stores.putIfAbsent(key, store) ?: store
            }
            // The per-room map holds stores of several types, so the cached entry is cast back to
            // GiftStore before it is returned.
            return store as GiftStore
        }
    }

    /**
     * Callers collect giftState.usableGifts to read and observe the current list of gift
     * categories.
     */
    abstract val giftState: GiftState

    abstract fun setLanguage(language: String)

    /**
     * Registered listeners receive onReceiveGift callbacks. Both methods accept a nullable
     * listener.
     */
    abstract fun addGiftListener(listener: GiftListener?)
    abstract fun removeGiftListener(listener: GiftListener?)

    /**
     * The completion handler is nullable, so a caller can start a refresh without waiting for its
     * result.
     */
    abstract fun refreshUsableGifts(completion: CompletionHandler?)

    /**
     * Sends count copies of the gift identified by giftID. The nullable completion reports the
     * outcome.
     */
    abstract fun sendGift(giftID: String, count: Int, completion: CompletionHandler?)
}
