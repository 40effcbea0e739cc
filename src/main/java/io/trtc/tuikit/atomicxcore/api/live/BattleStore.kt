/*
 * Declares the battle API of a live room: sending, cancelling, accepting, rejecting and leaving
 * battles, with results reported through completion callbacks and events delivered to registered
 * BattleListener objects. Current battle data is read from battleState, whose StateFlow fields can
 * be collected to follow changes. Instances come from create, which builds one BattleStoreImpl per
 * live ID and caches it in the StoreFactory room-store map, first under the live ID and then under
 * the store's class name. Repeated create calls with the same live ID therefore return the same
 * object while it stays in that cache.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.ClassTagBuilder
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
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import java.util.concurrent.ConcurrentHashMap
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

/**
 * Battle Store
 * Manages battle requests and battle state
 *
 */
abstract class BattleStore {

    /**
     * Battle State
     */
    abstract val battleState: BattleState

    /**
     * Request to start Battle
     *
     * @param config Battle configuration
     * @param userIDList List of invited user IDs
     * @param timeout Timeout
     * @param completion Completion callback
     */
    abstract fun requestBattle(
        config: BattleConfig,
        userIDList: List<String>,
        timeout: Int,
        completion: BattleRequestCallback?
    )

    /**
     * Cancel battle request
     *
     * @param battleID Battle ID
     * @param userIDList List of user IDs to cancel invitation for
     * @param completion Completion callback
     */
    abstract fun cancelBattleRequest(
        battleID: String?,
        userIDList: List<String>,
        completion: CompletionHandler?
    )

    /**
     * Accept battle request
     *
     * @param battleID Battle unique identifier
     * @param completion Completion callback
     */
    abstract fun acceptBattle(
        battleID: String?,
        completion: CompletionHandler?
    )

    /**
     * Reject battle request
     *
     * @param battleID Battle unique identifier.
     * @param completion Completion callback.
     */
    abstract fun rejectBattle(
        battleID: String?,
        completion: CompletionHandler?
    )

    /**
     * Exit battle.
     *
     * @param battleID Battle unique identifier.
     * @param completion Completion callback.
     */
    abstract fun exitBattle(
        battleID: String?,
        completion: CompletionHandler?
    )

    /**
     * Add battle listener
     * @param listener Event listener
     */
    abstract fun addBattleListener(listener: BattleListener?)

    /**
     * Remove battle listener
     * @param listener Event listener
     */
    abstract fun removeBattleListener(listener: BattleListener?)

    companion object {

        // JvmStatic exposes create as a static method to Java, so Java callers can write
        // BattleStore.create(liveID) instead of going through BattleStore.Companion.
        @JvmStatic
        fun create(liveID: String): BattleStore {
            // The factory supplies both the logger and the two-level room-store cache used below,
            // so the store returned here is the one held in that cache.
            val storeFactory = StoreFactory.shared
            // Singleton stores are not kept per live room
            if (BattleStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as BattleStore
            }
            if (BattleStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as BattleStore
            }
            if (BattleStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as BattleStore
            }
            if (BattleStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as BattleStore
            }
            if (BattleStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as BattleStore
            }
            // An empty live ID is only logged at level 1; creation does not stop, so the store is
            // still built and cached under that empty key like any other ID.
            if (liveID.isEmpty()) {
                val logger = storeFactory.logger
                logger.log(
                    1,
                    ClassTagBuilder.appendClassName(
                        BattleStore::class.java,
                        StringBuilder("getStore "),
                        " roomID is empty",
                        logger,
                        "message"
                    )
                )
            }
            // Other stores are cached per live room and per store type
            val storeMap = storeFactory.roomStores.getOrPut(liveID) {
                // A live ID gets its own concurrent map only the first time it is seen; later
                // calls reuse the existing map for that room.
                ConcurrentHashMap<String, Any>()
            }
            // Within a room, stores are keyed by their fully qualified class name, so each store
            // type has at most one entry per live ID.
            val storeKey = BattleStore::class.java.name
            // The lambda is evaluated when the key is absent; otherwise the cached instance is
            // returned, so a second create("A") after create("A") yields the same object and the
            // same battleState.
            val store = storeMap.getOrPut(storeKey) {
                val name = BattleStore::class.java.name
                // Because name is BattleStore's own class name, the match selects the
                // BattleStoreImpl branch, built with the same live ID that keys the outer map.
                when (name) {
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
            }
            // The cached value is cast back to BattleStore; a value under this key of any other
            // type would make the cast throw ClassCastException.
            return store as BattleStore
        }
    }
}
