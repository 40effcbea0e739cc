/*
 * Declares the per-room participant API as abstract members: listeners, kicking and searching
 * users, admin and owner changes, promotion and demotion, paged participant and audience lists,
 * message muting, device control, and open-device requests and invitations. A companion factory
 * hands out one cached implementation per room ID. create first fetches the map for roomID from
 * StoreFactory.shared. It then looks up this class's name in that map and builds a
 * RoomParticipantStoreImpl only when nothing is cached yet. putIfAbsent makes concurrent first
 * calls agree on a single instance. Most methods report their outcome through a nullable
 * completion handler; muteMicrophone is the exception.
 */
package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.ClassTagBuilder
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.device.MusicStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.impl.ai.AiTranscriberStoreImpl
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl

import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

abstract class RoomParticipantStore {

    abstract val state: RoomParticipantState

    abstract fun addRoomParticipantListener(listener: RoomParticipantListener?)

    abstract fun removeRoomParticipantListener(listener: RoomParticipantListener?)

    abstract fun kickUser(userID: String, completion: CompletionHandler?)

    abstract fun searchUsers(keyword: String, completion: ListResultCompletionHandler<RoomUser>?)

    abstract fun setAdmin(userID: String, completion: CompletionHandler?)

    abstract fun revokeAdmin(userID: String, completion: CompletionHandler?)

    abstract fun transferOwner(userID: String, completion: CompletionHandler?)

    abstract fun promoteAudienceToParticipant(userID: String, completion: CompletionHandler?)

    abstract fun demoteParticipantToAudience(userID: String, completion: CompletionHandler?)

    /**
     * The cursor is nullable and the abstract class holds no fields, so the caller must keep the
     * paging position and pass it back on each call; getAudienceList follows the same pattern.
     */
    abstract fun getParticipantList(
        cursor: String?,
        completion: ListResultCompletionHandler<RoomParticipant>?
    )

    abstract fun getAudienceList(cursor: String?, completion: ListResultCompletionHandler<RoomUser>?)

    abstract fun disableUserMessage(
        userID: String,
        disable: Boolean,
        completion: CompletionHandler?
    )

    abstract fun disableAllMessages(disable: Boolean, completion: CompletionHandler?)

    abstract fun closeParticipantDevice(userID: String, device: DeviceType, completion: CompletionHandler?)

    abstract fun disableAllDevices(device: DeviceType, disable: Boolean, completion: CompletionHandler?)

    /**
     * Unlike unmuteMicrophone, this takes no completion handler, so callers get no success or
     * failure report from it through this interface.
     */
    abstract fun muteMicrophone()

    abstract fun unmuteMicrophone(completion: CompletionHandler?)

    abstract fun requestToOpenDevice(
        device: DeviceType,
        timeout: Int = 0,
        completion: CompletionHandler?
    )

    abstract fun cancelOpenDeviceRequest(device: DeviceType, completion: CompletionHandler?)

    abstract fun inviteToOpenDevice(
        userID: String,
        device: DeviceType,
        timeout: Int = 0,
        completion: CompletionHandler?
    )

    abstract fun cancelOpenDeviceInvitation(
        userID: String,
        device: DeviceType,
        completion: CompletionHandler?
    )

    /**
     * Here and in rejectOpenDeviceRequest, device comes before userID. The invitation methods take
     * userID first, so positional calls must follow each method's own order.
     */
    abstract fun approveOpenDeviceRequest(
        device: DeviceType,
        userID: String,
        completion: CompletionHandler?
    )

    abstract fun rejectOpenDeviceRequest(
        device: DeviceType,
        userID: String,
        completion: CompletionHandler?
    )

    abstract fun acceptOpenDeviceInvitation(
        userID: String,
        device: DeviceType,
        completion: CompletionHandler?
    )

    abstract fun declineOpenDeviceInvitation(
        userID: String,
        device: DeviceType,
        completion: CompletionHandler?
    )

    /**
     * metaData is typed as HashMap rather than Map, so callers must pass a HashMap instance.
     */
    abstract fun updateParticipantMetaData(
        userID: String,
        metaData: HashMap<String, String>,
        completion: CompletionHandler?
    )

    abstract fun updateParticipantNameCard(
        userID: String,
        nameCard: String,
        completion: CompletionHandler?
    )

    companion object {
        // Declared so that Java callers see the checked Exception thrown by the else branch of the
        // when below.
        @Throws(Exception::class)
        @JvmStatic

        fun create(roomID: String): RoomParticipantStore {
            // The shared factory supplies both the logger and the room map, so every store created
            // through it for any room shares this one cache.
            val factory: StoreFactory = StoreFactory.shared
            // Device, live list and room stores come from their own holders, not the per-room cache
            if (RoomParticipantStore::class.java.name == AudioEffectStore::class.java.name) {
                val audioEffectStore: AudioEffectStoreImpl? = AudioEffectStoreImpl.instance
                return audioEffectStore as RoomParticipantStore
            }
            if (RoomParticipantStore::class.java.name == BaseBeautyStore::class.java.name) {
                val baseBeautyStore: BaseBeautyStoreImpl? = BaseBeautyStoreImpl.instance
                return baseBeautyStore as RoomParticipantStore
            }
            if (RoomParticipantStore::class.java.name == DeviceStore::class.java.name) {
                val deviceStore: DeviceStoreImpl? = DeviceStoreImpl.shared
                return deviceStore as RoomParticipantStore
            }
            if (RoomParticipantStore::class.java.name == LiveListStore::class.java.name) {
                val liveListStore: LiveListStoreImpl? = LiveListStoreImpl.instance
                return liveListStore as RoomParticipantStore
            }
            if (RoomParticipantStore::class.java.name == RoomStore::class.java.name) {
                val roomStore: RoomStoreImpl? = RoomStoreImpl.instance
                return roomStore as RoomParticipantStore
            }
            val storeClass = RoomParticipantStore::class.java
            val logger: TuikitLogger = factory.logger
            // An empty roomID is only logged, at level 1. Creation still goes on, and the store is
            // cached under the empty key like any other room ID.
            if (roomID.isEmpty()) {
                logger.log(
                    1,
                    ClassTagBuilder.appendClassName(storeClass, StringBuilder("getStore "), " roomID is empty", logger, "message")
                )
            }
            // This is the outer level, keyed by roomID. A room's inner ConcurrentHashMap is
            // created on its first request and holds one store per class-name key, so different
            // store types for the same room share it.
            val stores = factory.roomStores.getOrPut(roomID) { ConcurrentHashMap() }
            // The key is this class's name, and the lookup and the insert
            // below both use it.
            val key = RoomParticipantStore::class.java.name
            // Fast path: a store already cached for this room and key is returned as is, without
            // building a new one.
            var store = stores[key]
            if (store == null) {
                // The when matches on this class's name, so here it picks the RoomParticipantStore
                // arm and builds RoomParticipantStoreImpl(roomID).
                store = when (RoomParticipantStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(roomID)
                    BattleStore::class.java.name -> BattleStoreImpl(roomID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(roomID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(roomID)
                    GiftStore::class.java.name -> GiftStoreImpl(roomID)
                    LikeStore::class.java.name -> LikeStoreImpl(roomID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(roomID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(roomID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(roomID)
                    MusicStore::class.java.name -> MusicStoreImpl(roomID)
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl(roomID)
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl(roomID)
                    else -> throw Exception("type is not supported")
                }
                // This settles races between threads. If threads A and B both see null for room
                // "r1", each builds an instance. A's putIfAbsent returns null, so A keeps its own.
                // B's returns A's instance, which B then uses and discards its own.
                store = stores.putIfAbsent(key, store) ?: store
            }
            // The inner map is shared with other store types, so its value is cast back. It is
            // either the instance built above or the one from an earlier call under this same key.
            return store as RoomParticipantStore
        }
    }
}
