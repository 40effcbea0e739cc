/*
 * Copies each emitted live info into the room state: its ID, its owner as a room-engine user info,
 * and its maximum seat count.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import kotlinx.coroutines.flow.FlowCollector

internal class RoomInfoCollector(private val store: LiveRoomStateManager) : FlowCollector<LiveInfo> {
    /**
     * The LiveData are set one after another, so an observer of the room ID may run before the
     * owner and limit are updated.
     */
    override suspend fun emit(value: LiveInfo) {
        (store.roomState.roomState.roomId as MutableLiveData<String>).setValue(value.liveID)
        (store.roomState.roomState.ownerInfo as MutableLiveData<TUIRoomDefine.UserInfo>)
            .setValue(LiveUserInfoConverter.toRoomUserInfo(value.liveOwner))
        (store.roomState.roomState.maxCoGuestCount as MutableLiveData<Int>).setValue(value.maxSeatCount)
    }
}
