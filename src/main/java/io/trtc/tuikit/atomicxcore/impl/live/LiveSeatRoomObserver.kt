package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy

/**
 * Room events for the seat store: any seat change re-reads the seat list; the users whose camera
 * streams are on are kept; an admin opening or closing the local user's microphone or camera is
 * told to the seat listeners.
 */
internal class LiveSeatRoomObserver(private val store: LiveSeatStoreImpl) : TUIRoomObserver() {
    override fun onSeatListChanged(
        seatList: List<TUIRoomDefine.SeatInfo?>?,
        seatedList: List<TUIRoomDefine.SeatInfo?>?,
        leftList: List<TUIRoomDefine.SeatInfo?>?
    ) {
        store.syncSeatList(store.roomEngine.querySeatList())
    }

    override fun onUserAudioStateChanged(userId: String?, hasAudio: Boolean, reason: TUIRoomDefine.ChangeReason?) {
        if (!isSelfByAdmin(userId, reason)) return
        if (hasAudio) {
            store.listenerRegistry.notify(LocalMicrophoneOpenedNotifier(store))
        } else {
            store.listenerRegistry.notify(LocalMicrophoneClosedNotifier(store))
        }
    }

    override fun onUserVideoStateChanged(
        userId: String?,
        streamType: TUIRoomDefine.VideoStreamType?,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        if (streamType != TUIRoomDefine.VideoStreamType.CAMERA_STREAM || userId == null) return
        if (hasVideo) store.hasVideoStreamUserList.add(userId) else store.hasVideoStreamUserList.remove(userId)
        if (!isSelfByAdmin(userId, reason)) return
        store.listenerRegistry.notify {
            if (hasVideo) it.onLocalCameraOpenedByAdmin(DeviceControlPolicy.UNLOCK_ONLY) else it.onLocalCameraClosedByAdmin()
        }
    }

    private fun isSelfByAdmin(userId: String?, reason: TUIRoomDefine.ChangeReason?): Boolean =
        reason == TUIRoomDefine.ChangeReason.CHANGED_BY_ADMIN && userId == TUIRoomEngine.getSelfInfo().userId
}
