package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.impl.ai.AiTranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

/**
 * Like Store for live room.
 *
 * Manages like functionality in live streaming, including sending and receiving likes.
 *
 * ## Example
 * ```kotlin
 * // Get store instance
 * val likeStore = LikeStore.create("liveId")
 * ```
 */
abstract class LikeStore {

    /**
     *  Get like state.
     *
     * @return LikeState containing totalLikeCount StateFlow
     *
     * ## Example
     * ```kotlin
     * likeStore.likeState.totalLikeCount.collect { totalLikeCount ->
     *      Log.d("Like", "Total: $totalLikeCount")
     *  }
     * ```
     */
    abstract val likeState: LikeState

    /**
     * Send like message.
     *
     * @param count Number of likes to send (default: 1)
     *
     * @param completion Completion handler
     *
     * ## Example
     * ```kotlin
     * likeStore.sendLike(3, null)
     * ```
     */
    abstract fun sendLike(count: Int = 1, completion: CompletionHandler?)

    /**
     * Add like listener.
     *
     * @param listener Like listener to add
     *
     * ## Example
     * ```kotlin
     * likeStore.addLikeListener(likeListener)
     * ```
     */
    abstract fun addLikeListener(listener: LikeListener?)

    /**
     * Remove like listener.
     *
     * @param listener Like listener to remove
     *
     * ## Example
     * ```kotlin
     * likeStore.removeLikeListener(likeListener)
     * ```
     */
    abstract fun removeLikeListener(listener: LikeListener?)

    companion object {
        /**
         * Gets the LikeStore instance bound to the live room, creating it on first use.
         *
         * @param liveID Live ID
         * @return Instance of LikeStore
         */
        @JvmStatic
        fun create(liveID: String): LikeStore {
            // Per-room stores are kept in the process-wide StoreFactory.shared, shared by every
            // caller in the process.
            val factory = StoreFactory.shared
            // Device, live list and room stores are shared across all rooms
            if (LikeStore::class.java.name == AudioEffectStore::class.java.name) {
                // When a name check matches, the process-wide shared instance is returned
                // regardless of liveID.
                return AudioEffectStoreImpl.instance as LikeStore
            }
            if (LikeStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as LikeStore
            }
            if (LikeStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as LikeStore
            }
            if (LikeStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as LikeStore
            }
            if (LikeStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as LikeStore
            }
            factory.logger.log(1, "getStore ${LikeStore::class.java.simpleName} roomID is empty")
            // Other stores are cached per live room, keyed by class name
            val liveStores = factory.roomStores.getOrPut(liveID) { ConcurrentHashMap() }
            // The fully qualified class name is the key, so one LikeStore at most is cached for
            // each liveID.
            val key = LikeStore::class.java.name
            // A store already cached for this liveID is reused rather than rebuilt.
            var store = liveStores[key]
            if (store == null) {
                // Matching is by class name and the subject is LikeStore's own name, so this call
                // builds a LikeStoreImpl.
                store = when (LikeStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    // This is the branch this method reaches, binding the new implementation to
                    // the given liveID.
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    MusicStore::class.java.name -> MusicStoreImpl(liveID)
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(liveID)
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
                // Caching the instance means later create calls with the same liveID return this
                // same object.
                store = liveStores.putIfAbsent(key, store) ?: store
            }
            // The cast throws ClassCastException if the entry under this key is not a LikeStore.
            return store as LikeStore
        }
    }
}
