/*
 * Mirrors each applicant list emitted by a flow into the room's co-guest state, converting every
 * LiveUserInfo to the room engine's user type first.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 申请列表收集器 - 从Store的申请列表更新RoomState
 */
internal class ApplicantListCollector(
    private val viewModel: LiveRoomStateManager
) : FlowCollector<List<LiveUserInfo>> {
    /**
     * Each emission replaces the whole set, so an empty list clears it. Setting value directly
     * requires this to run on the main thread, as LiveData demands.
     */
    override suspend fun emit(value: List<LiveUserInfo>) {
        (viewModel.roomState.coGuestState.applicantList as MutableLiveData<Set<TUIRoomDefine.UserInfo>>).value =
            value.map { LiveUserInfoConverter.toRoomUserInfo(it) }
                .toSet()
    }
}
