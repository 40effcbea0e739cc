/*
 * Declares the audience-management API for one live room, plus a factory that returns its
 * implementation. create reads the shared StoreFactory, which keeps one map per liveID from store
 * class name to store instance. It builds a LiveAudienceStoreImpl on the first request and hands
 * back that same object afterwards, so every caller with the same liveID works on one store and
 * one liveAudienceState. Callers then run the fetch, admin, mute and kick operations, each with an
 * optional CompletionHandler. They register LiveAudienceListener objects to hear about joins,
 * leaves, admin changes and mute changes.
 */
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
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl

import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

/**
 * Live audience list management Store
 *
 * Provides audience management functionality for watching livestream, including:
 * - Fetching audience list
 * - Audience join/leave events
 * - Admin appointment/revocation management
 * - Mute management
 * - Kick out users
 *
 */
abstract class LiveAudienceStore {

    /**
     * Holds the room's audience data as MutableStateFlow fields. Because create caches one store
     * per liveID, every holder of that liveID observes the same flows.
     */
    abstract val liveAudienceState: LiveAudienceState

    /**
     * create store
     */
    companion object {
        @JvmStatic
        fun create(liveID: String): LiveAudienceStore {
            // The shared factory supplies both the logger and the roomStores cache used below.
            val factory = StoreFactory.shared
            // Device, list and room stores are global singletons; the rest are cached per liveID.
            if (LiveAudienceStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as LiveAudienceStore
            }
            factory.logger.log(1, "getStore ${LiveAudienceStore::class.java.name} roomID is empty")
            // Fetches the inner map for this liveID, creating an empty ConcurrentHashMap on the
            // first request. For example, the first create("a") adds an empty map under "a". Each
            // liveID therefore gets its own set of cached stores.
            val liveStores = factory.roomStores.getOrPut(liveID) { ConcurrentHashMap() }
            // The fully qualified class name serves as the key, so each store type occupies
            // exactly one slot per liveID.
            val key = LiveAudienceStore::class.java.name
            var store = liveStores[key]
            // On a cache miss a new instance is built. Two threads that miss at the same moment
            // may each build one; the next step settles which one is kept.
            if (store == null) {
                val name = LiveAudienceStore::class.java.name
                // Since name is this class's own name, the match resolves to
                // LiveAudienceStoreImpl(liveID). A name matching no branch throws an Exception.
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
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
                // putIfAbsent returns the instance already stored when another thread inserted
                // first. In that case the instance built here is dropped, and both callers end up
                // with the same store. When this call did the insert, putIfAbsent returns null and
                // the elvis keeps the new instance.
                store = liveStores.putIfAbsent(key, store) ?: store
            }
            // Example: calling create("live1") twice returns one instance, while create("live2")
            // uses a separate inner map and gets a separate store.
            return store as LiveAudienceStore
        }
    }


    /***********************************************************************************************
     *                                     Fetch Audience List
     ***********************************************************************************************/

    /**
     * Fetch audience list
     */
    abstract fun fetchAudienceList(completion: CompletionHandler?)


    /***********************************************************************************************
     *                                     Admin Management
     ***********************************************************************************************/
    /**
     * Set administrator
     *
     * Promote the specified user to administrator.
     */
    abstract fun setAdministrator(userID: String?, completion: CompletionHandler?)

    /**
     * Revoke administrator
     *
     * Remove the specified user from the administrator list.
     */
    abstract fun revokeAdministrator(userID: String?, completion: CompletionHandler?)


    /***********************************************************************************************
     *                                     Mute Management
     ***********************************************************************************************/
    /**
     * Disable sending messages
     *
     * Disable or restore the specified user's chat privilege.
     */
    abstract fun disableSendMessage(userID: String?, isDisable: Boolean, completion: CompletionHandler?)


    /***********************************************************************************************
     *                                     Kick Out Users
     ***********************************************************************************************/
    /**
     * Kick user out of the room.
     */
    abstract fun kickUserOutOfRoom(userID: String?, completion: CompletionHandler?)


    /***********************************************************************************************
     *                                     Listener Management
     ***********************************************************************************************/
    /**
     * Add a live audience event listener
     */
    abstract fun addLiveAudienceListener(listener: LiveAudienceListener)

    /**
     * Remove a live audience event listener
     */
    abstract fun removeLiveAudienceListener(listener: LiveAudienceListener)
}
