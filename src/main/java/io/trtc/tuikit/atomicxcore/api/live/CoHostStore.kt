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
 * Cross-room co-host manager
 *
 * Two live rooms establish a shared audio-video stream to co-host. The connection is requested by one host and accepted or rejected by the other.
 */
abstract class CoHostStore {

    /**
     * Retrieves the current co-host status
     *
     * @return Current state of the co-host system
     */
    abstract val coHostState: CoHostState

    /**
     * Add an event listener for co-host.
     *
     * @param listener Listener instance implementing CoHostListener
     * @see removeCoHostListener
     * @see CoHostListener
     */
    abstract fun addCoHostListener(listener: CoHostListener?)

    /**
     * Remove a previously added CoHostListener.
     *
     * @param listener Listener instance to remove
     * @see addCoHostListener
     *
     * ## Example
     * ```kotlin
     * coHostStore.removeCoHostListener(listener)
     * ```
     */
    abstract fun removeCoHostListener(listener: CoHostListener?)

    /**
     * Fetches hosts that can be invited to co-host.
     *
     * @param cursor Pagination cursor
     * @param completion Completion handler
     */
    abstract fun getCoHostCandidates(cursor: String, completion: CompletionHandler?)

    /**
     * Requests a connection with another host.
     *
     * @param targetHostLiveID The target host liveID who you want to request
     * @param layoutTemplate Layout template
     * @param timeout Invitation timeout
     * @param extraInfo Additional information that can be transmitted when sending an application
     * @param completion Completion handler
     */
    abstract fun requestHostConnection(targetHostLiveID: String?, layoutTemplate: CoHostLayoutTemplate, timeout: Int, extraInfo: String?, completion: CompletionHandler?)

    /**
     * Cancels a connection request sent to another host.
     *
     * @param toHostLiveID The host liveID who you want to cancel
     * @param completion Completion handler
     */
    abstract fun cancelHostConnection(toHostLiveID: String?, completion: CompletionHandler?)

    /**
     * Accepts a connection request from another host.
     *
     * @param fromHostLiveID Host LiveID that initiated the application
     * @param completion Completion handler
     */
    abstract fun acceptHostConnection(fromHostLiveID: String?, completion: CompletionHandler?)

    /**
     * Rejects a connection request from another host.
     *
     * @param fromHostLiveID Host LiveID that initiated the application
     * @param completion Completion handler
     */
    abstract fun rejectHostConnection(fromHostLiveID: String?, completion: CompletionHandler?)

    /**
     * Leaves the current host connection.
     *
     * @param completion Completion handler
     */
    abstract fun exitHostConnection(completion: CompletionHandler?)

    /**
     * Mutes or unmutes the audio of a connected remote host.
     *
     * @param liveID Live ID
     * @param isMuted Whether to mute
     * @param completion Completion handler
     */
    abstract fun muteRemoteHostAudio(liveID: String, isMuted: Boolean, completion: CompletionHandler?)

    companion object {
        /**
         * Gets the CoHostStore instance bound to the live room, creating it on first use.
         *
         * @param liveID Live ID
         * @return Instance of CoHostStore
         */
        @JvmStatic
        fun create(liveID: String): CoHostStore {
            // Per-room stores live in the process-wide StoreFactory.shared, so every caller in the
            // process reads and fills the same cache.
            val factory = StoreFactory.shared
            // Device, live list and room stores are shared across all rooms
            if (CoHostStore::class.java.name == AudioEffectStore::class.java.name) {
                // When a name check matches, the process-wide shared instance is returned and
                // liveID plays no part in the result.
                return AudioEffectStoreImpl.instance as CoHostStore
            }
            if (CoHostStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as CoHostStore
            }
            if (CoHostStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as CoHostStore
            }
            if (CoHostStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as CoHostStore
            }
            if (CoHostStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as CoHostStore
            }
            factory.logger.log(1, "getStore ${CoHostStore::class.java.simpleName} roomID is empty")
            // Other stores are cached per live room, keyed by class name
            val liveStores = factory.roomStores.getOrPut(liveID) { ConcurrentHashMap() }
            // The fully qualified class name is the cache key, so each store type has at most one
            // cached instance per liveID.
            val key = CoHostStore::class.java.name
            // A store already cached for this liveID is returned as is and no new implementation
            // is built.
            var store = liveStores[key]
            if (store == null) {
                // Matching is by class name, and the subject here is CoHostStore's own name, so
                // this call builds a CoHostStoreImpl for the room.
                store = when (CoHostStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    // This is the branch this method reaches, binding the new implementation to
                    // the given liveID.
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    MusicStore::class.java.name -> MusicStoreImpl(liveID)
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(liveID)
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
                // Caching the new instance means later create calls with the same liveID return
                // this same object.
                store = liveStores.putIfAbsent(key, store) ?: store
            }
            // The cast throws ClassCastException if the entry under this key is not a CoHostStore.
            return store as CoHostStore
        }
    }
}
