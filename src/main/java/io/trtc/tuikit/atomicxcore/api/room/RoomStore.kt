/*
 * Declares the abstract room API and the static accessor that hands it out. shared() hands back
 * one RoomStoreImpl object kept for the whole process, so every caller works on the same instance
 * and sees the same state and listeners. The abstract members cover joining and ending rooms,
 * editing room info, scheduling rooms and their attendee lists, calling users into a room, and
 * managing listeners. Each operation returns Unit and reports its outcome later through a nullable
 * completion handler. List queries take a nullable cursor and answer through a
 * ListResultCompletionHandler.
 */
package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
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
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.MusicStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

/**
 * Callers depend only on this abstract type, and the companion's shared() supplies the concrete
 * object behind it.
 */
abstract class RoomStore {
    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun shared(): RoomStore {
            val storeFactory = StoreFactory.shared
            val roomID = ""

            // Global stores are singletons; all other stores are cached per room ID and type name.
            @Suppress("CAST_NEVER_SUCCEEDS")
            when (RoomStore::class.java.name) {
                AudioEffectStore::class.java.name -> return AudioEffectStoreImpl.instance as RoomStore
                BaseBeautyStore::class.java.name -> return BaseBeautyStoreImpl.instance as RoomStore
                DeviceStore::class.java.name -> return DeviceStoreImpl.shared as RoomStore
                LiveListStore::class.java.name -> return LiveListStoreImpl.instance as RoomStore
                // The when subject is always RoomStore's own class name, so this branch matches
                // and the process-wide RoomStoreImpl.instance is returned.
                RoomStore::class.java.name -> return RoomStoreImpl.instance
            }

            storeFactory.logger.log(1, "getStore ${RoomStore::class.java.name} roomID is empty")
            val roomStores = storeFactory.roomStores.getOrPut(roomID) { ConcurrentHashMap() }
            val key = RoomStore::class.java.name
            val store = roomStores.getOrPut(key) {
                when (RoomStore::class.java.name) {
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
            }
            return store as RoomStore
        }
    }

    /**
     * Declared as val, so callers can read the state but cannot reassign it.
     */
    abstract val state: RoomState

    /**
     * The outcome comes back only through completion, and passing null drops it.
     */
    abstract fun createAndJoinRoom(
        roomID: String,
        roomType: RoomType,
        options: CreateRoomOptions,
        completion: CompletionHandler?
    )

    /**
     * Kotlin applies the password default to every override, which cannot declare its own default;
     * Java callers see no default and must always pass the argument.
     */
    abstract fun joinRoom(
        roomID: String,
        roomType: RoomType,
        password: String? = "",
        completion: CompletionHandler?
    )

    /**
     * Unlike most operations here, leaveRoom and endRoom take no roomID, only a completion.
     */
    abstract fun leaveRoom(completion: CompletionHandler?)

    abstract fun endRoom(completion: CompletionHandler?)

    /**
     * modifyFlagList holds flags of the type nested in UpdateRoomOptions and travels with the
     * options themselves; updateScheduledRoom pairs ScheduleRoomOptions with its own flag list in
     * the same way.
     */
    abstract fun updateRoomInfo(
        roomID: String,
        options: UpdateRoomOptions,
        modifyFlagList: List<UpdateRoomOptions.ModifyFlag>,
        completion: CompletionHandler?
    )

    /**
     * The room info is delivered to a dedicated GetRoomInfoCompletionHandler rather than the plain
     * CompletionHandler.
     */
    abstract fun getRoomInfo(roomID: String, completion: GetRoomInfoCompletionHandler?)

    abstract fun scheduleRoom(roomID: String, options: ScheduleRoomOptions, completion: CompletionHandler?)

    abstract fun updateScheduledRoom(
        roomID: String,
        options: ScheduleRoomOptions,
        modifyFlagList: List<ScheduleRoomOptions.ModifyFlag>,
        completion: CompletionHandler?
    )

    abstract fun cancelScheduledRoom(roomID: String, completion: CompletionHandler?)

    abstract fun addScheduledAttendees(roomID: String, userIDList: List<String>, completion: CompletionHandler?)

    abstract fun removeScheduledAttendees(roomID: String, userIDList: List<String>, completion: CompletionHandler?)

    /**
     * cursor is nullable, and the page comes back through ListResultCompletionHandler, the same
     * shape that getScheduledRoomList and getPendingCalls use.
     */
    abstract fun getScheduledAttendees(
        roomID: String,
        cursor: String?,
        completion: ListResultCompletionHandler<RoomUser>?
    )

    abstract fun getScheduledRoomList(cursor: String?, completion: ListResultCompletionHandler<RoomInfo>?)

    /**
     * timeout defaults to 0 and extensionInfo to null, and like password these defaults are
     * inherited by every override; the result goes to CallUserToRoomCompletionHandler.
     */
    abstract fun callUserToRoom(
        roomID: String,
        userIDList: List<String>,
        timeout: Int = 0,
        extensionInfo: String? = null,
        completion: CallUserToRoomCompletionHandler?
    )

    /**
     * The reason is a CallRejectionReason value, not free text.
     */
    abstract fun rejectCall(roomID: String, reason: CallRejectionReason, completion: CompletionHandler?)

    abstract fun acceptCall(roomID: String, completion: CompletionHandler?)

    abstract fun cancelCall(roomID: String, userIDList: List<String>, completion: CompletionHandler?)

    abstract fun getPendingCalls(
        roomID: String,
        cursor: String?,
        completion: ListResultCompletionHandler<RoomCall>?
    )

    /**
     * The parameter is nullable in both addRoomListener and removeRoomListener, so callers may
     * pass null to either one.
     */
    abstract fun addRoomListener(listener: RoomListener?)

    abstract fun removeRoomListener(listener: RoomListener?)

    /**
     * Unlike the room operations above, reset takes no completion, so it gives no asynchronous
     * result.
     */
    abstract fun reset()
}
