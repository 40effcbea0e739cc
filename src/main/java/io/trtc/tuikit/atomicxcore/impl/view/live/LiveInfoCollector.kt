/*
 * Reacts to live-info emissions for a LiveCoreView. When the list store's current live matches the
 * view's non-empty live ID, it rewires the view to that room. If it does not match and the emitted
 * info has an empty live ID, it clears the seat video instead. Rewiring replays the camera state
 * of users who already stream. It then replaces the room-engine observer, battle listener and
 * leave-room listener held on the view, and starts a main-thread job that redraws the seat layout.
 * Each replacement removes the previous instance first, so repeated emissions for one room do not
 * stack duplicate callbacks.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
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
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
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
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout
import io.trtc.tuikit.atomicxcore.impl.room.RoomParticipantStoreImpl
import io.trtc.tuikit.atomicxcore.impl.room.RoomStoreImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.ConcurrentHashMap

class LiveInfoCollector(
    private val view: LiveCoreView,
    private val liveListStore: LiveListStore
) : FlowCollector<LiveInfo> {
    override suspend fun emit(value: LiveInfo) {
        view.logger.log(0, "onCurrentLiveInfoChanged new OID:${view.oid},liveId:${view.liveID}")
        // The match is read from the store's current live, not from the emitted value. If the
        // view's live ID is empty, nothing is rewired even when both IDs are empty.
        if (liveListStore.liveState.currentLive.value.liveID == view.liveID && view.liveID.isNotEmpty()) {
            view.logger.log(0, "subscribeDataAfterEnterRoom new OID:${view.oid},liveId:${view.liveID}")
            //监听seat数据变化
            view.subscribeStateAfterEnterRoomJob?.cancel()
            val liveSeatStore = getStore<LiveSeatStore>(view.liveID)
            // Video-state callbacks that fired before this subscription are not replayed, so each
            // user already in the stream list is reported here as having a camera stream.
            for (userId in liveSeatStore.hasVideoStreamUserList) {
                CoreViewSeatUpdater.onUserVideoStateChanged(view, userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM, true)
            }
            //监听host数据变化
            view.liveCoreViewImplObserver?.let { TUIRoomEngine.sharedInstance().removeObserver(it) }
            view.liveCoreViewImplObserver = LiveCoreViewObserver(view)
            TUIRoomEngine.sharedInstance().addObserver(view.liveCoreViewImplObserver)
            //监听pk数据变化
            val battleStore = getStore<BattleStore>(view.liveID)
            view.battleListenerImpl?.let { battleStore.removeBattleListener(it) }
            view.battleListenerImpl = view.BattleListenerImpl()
            battleStore.addBattleListener(view.battleListenerImpl)
            view.leaveRoomListenerImpl?.let { LiveListStoreImpl.instance.listenerManager.removeObserver(it) }
            view.leaveRoomListenerImpl = view.LeaveRoomListenerImpl()
            LiveListStoreImpl.instance.listenerManager.addListener(view.leaveRoomListenerImpl)
            // The job is stored on the view so the next matching emission, via the cancel above,
            // can stop it. Its collect call never returns on its own.
            view.subscribeStateAfterEnterRoomJob = CoroutineScope(Dispatchers.Main).launch {
                val seatStore = getStore<LiveSeatStore>(view.liveID)
                seatStore.liveSeatState.coHostLinkedInvitees.collect {
                    // With co-host invitees present the layout uses originLayoutSeatList,
                    // otherwise seatList. For example, one linked invitee selects the original
                    // layout list, and an empty invitee list falls back to the plain seat list;
                    // both use the current canvas.
                    if (it.isNotEmpty()) {
                        CoreViewSeatUpdater.updateSeatLayout(view, SeatLayout(seatStore.liveSeatState.canvas.value, seatStore.liveSeatState.originLayoutSeatList.value))
                    } else {
                        CoreViewSeatUpdater.updateSeatLayout(view, SeatLayout(seatStore.liveSeatState.canvas.value, seatStore.liveSeatState.seatList.value))
                    }
                }
            }
        } else if (value.liveID.isEmpty()) {
            CoreViewSeatUpdater.clearSeatVideo(view)
        }
    }

    // Global stores are shared singletons; all others are created per room and cached by class name.
    private inline fun <reified T : Any> getStore(roomID: String): T {
        val storeFactory = StoreFactory.shared
        // Dispatch is on the reified type's class name. These five interfaces resolve to
        // process-wide instances and ignore roomID.
        return when (T::class.java.name) {
            AudioEffectStore::class.java.name -> AudioEffectStoreImpl.instance as T
            BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.instance as T
            DeviceStore::class.java.name -> DeviceStoreImpl.shared as T
            LiveListStore::class.java.name -> LiveListStoreImpl.instance as T
            RoomStore::class.java.name -> RoomStoreImpl.instance as T
            else -> {
                storeFactory.logger.log(1, "getStore ${T::class.java.name} roomID is empty")
                // The first request for a room ID creates its map; later requests for the same
                // room and type return the same cached instance.
                val roomStores = storeFactory.roomStores.getOrPut(roomID) { ConcurrentHashMap() }
                roomStores.getOrPut(T::class.java.name) {
                    // The store is constructed only when none is cached for this room and type; a
                    // type not listed here throws.
                    when (T::class.java.name) {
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
                } as T
            }
        }
    }
}
