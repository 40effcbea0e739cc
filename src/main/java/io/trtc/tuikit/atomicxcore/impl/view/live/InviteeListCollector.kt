/*
 * Converts each emitted invitee list to room-engine user infos and publishes the result as the
 * co-guest invitee set.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.FlowCollector

internal class InviteeListCollector(private val store: LiveRoomStateManager) : FlowCollector<List<LiveUserInfo>> {
    /**
     * Each element is converted first; toSet then drops equal results but keeps their order, and
     * an empty list publishes an empty set.
     */
    override suspend fun emit(value: List<LiveUserInfo>) {
        (store.roomState.coGuestState.inviteeList as MutableLiveData<Set<TUIRoomDefine.UserInfo>>)
            .setValue(value.map { LiveUserInfoConverter.toRoomUserInfo(it) }.toSet())
    }
}
