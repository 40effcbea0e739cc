/*
 * Takes each emitted seat-user list, keeps only entries that belong to the owner's live room and
 * have a non-empty user ID, and converts them into room-engine user records. It then publishes
 * that list as the co-guest connected-user LiveData.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import kotlinx.coroutines.flow.FlowCollector

internal class AudienceListCollector(private val owner: LiveRoomStateManager) : FlowCollector<List<SeatUserInfo>> {
    override suspend fun emit(originAudienceList: List<SeatUserInfo>) {
        (owner.roomState.coGuestState.connectedUserList as MutableLiveData<List<TUIRoomDefine.UserInfo>>).setValue(originAudienceList
            .filter { audienceInfo -> audienceInfo.liveID == owner.liveId && audienceInfo.userID.isNotEmpty() }
            .map {
                TUIRoomDefine.UserInfo().apply {
                    userId = it.userID
                    userName = it.userName
                    avatarUrl = it.avatarURL
                }
            })
    }
}
