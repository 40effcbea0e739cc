/*
 * Declares the contract for live-room operations: listing, starting, joining, leaving, ending and
 * updating lives, plus reading and writing room metadata, each reporting through an optional
 * completion handler. State is read through liveState, and events go to listeners added through
 * addLiveListListener. shared() finds the implementation by comparing this class's name against
 * known store types in a fixed order. First it checks types backed by their own singleton. Next
 * comes the room-scoped registry keyed by an empty room ID, which creates an instance on first use
 * and caches it by class name.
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
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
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

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl

abstract class LiveListStore {
    /**
     * The current state is held as StateFlows, so callers observe changes instead of holding a
     * snapshot.
     */
    abstract val liveState: LiveListState

    abstract fun addLiveListListener(listener: LiveListListener)
    abstract fun removeLiveListListener(listener: LiveListListener)

    /**
     * Per ReplaceWith, a call here moves to startLive with the same liveInfo and completion.
     */
    @Deprecated("Use startLive instead", ReplaceWith("startLive(liveInfo, completion)"))
    abstract fun createLive(liveInfo: LiveInfo, completion: LiveInfoCompletionHandler?)
    abstract fun startLive(liveInfo: LiveInfo, completion: LiveInfoCompletionHandler?)
    abstract fun endLive(completion: StopLiveCompletionHandler?)

    abstract fun joinLive(liveID: String?, completion: LiveInfoCompletionHandler?)
    abstract fun leaveLive(completion: CompletionHandler?)

    abstract fun fetchLiveList(cursor: String?, count: Int, completion: CompletionHandler?)
    abstract fun fetchLiveInfo(liveID: String, completion: LiveInfoCompletionHandler?)

    abstract fun updateLiveInfo(liveInfo: LiveInfo, modifyFlagList: List<LiveInfo.ModifyFlag>, completion: CompletionHandler?)

    abstract fun reset()

    abstract fun updateLiveMetaData(metaData: HashMap<String, String>, completion: CompletionHandler?)
    abstract fun queryMetaData(keys: List<String>, completion: MetaDataCompletionHandler?)

    companion object {
        @JvmStatic
        fun shared(): LiveListStore {
            // The factory supplies both the logger and the room-scoped store registry used below.
            val storeFactory: StoreFactory = StoreFactory.shared
            // Global stores are served by their own singleton holders
            if (LiveListStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.instance as LiveListStore
            }
            if (LiveListStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.instance as LiveListStore
            }
            if (LiveListStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared as LiveListStore
            }
            // A class name compared with itself always matches, so shared() returns
            // LiveListStoreImpl's instance from here.
            if (LiveListStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.instance as LiveListStore
            }
            if (LiveListStore::class.java.name == RoomStore::class.java.name) {
                return RoomStoreImpl.instance as LiveListStore
            }
            val logger: TuikitLogger = storeFactory.logger
            // The warning is logged at level 1, with its text built by
            // ClassTagBuilder.appendClassName from the class and the "getStore " prefix.
            logger.log(1, ClassTagBuilder.appendClassName(LiveListStore::class.java, StringBuilder("getStore "), " roomID is empty", logger, "message"))
            // Room-scoped stores fall back to the registry entry for the empty room ID
            val roomStores = storeFactory.roomStores.getOrPut("") { ConcurrentHashMap<String, Any>() } as MutableMap<String, Any>
            // The key is the class name.
            val key = LiveListStore::class.java.name
            // The lambda runs only when no store is cached under this class name, so each type
            // gets one instance per registry map and later calls return that instance.
            val store = roomStores.getOrPut(key) {
                val name = LiveListStore::class.java.name
                // Each supported room-scoped type is built with an empty room ID; any other name
                // throws. Because getOrPut stores the value only after the lambda returns, a throw
                // leaves nothing cached.
                when (name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl("")
                    BattleStore::class.java.name -> BattleStoreImpl("")
                    CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                    CoHostStore::class.java.name -> CoHostStoreImpl("")
                    GiftStore::class.java.name -> GiftStoreImpl("")
                    LikeStore::class.java.name -> LikeStoreImpl("")
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                    MusicStore::class.java.name -> MusicStoreImpl("")
                    RoomParticipantStore::class.java.name -> RoomParticipantStoreImpl("")
                    AITranscriberStore::class.java.name -> AiTranscriberStoreImpl("")
                    else -> throw Exception("type is not supported")
                }
            }
            // The cached value is stored as Any, so it must be cast back to the requested store
            // type.
            return store as LiveListStore
        }
    }
}
