/*
 * Collects lists of seat users from a flow, converts each user to a
 * TUILiveBattleManager.BattleUser and publishes the whole converted list to the battle state's
 * battlingUserList LiveData, replacing whatever it held before.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors the users in battle into the legacy battle state as BattleUser entries.
 */
internal class BattleUserListSyncCollector(
    private val viewModel: LiveRoomStateManager,
) : FlowCollector<List<SeatUserInfo>> {

    override suspend fun emit(value: List<SeatUserInfo>) {
        // The state exposes the list as LiveData, and this cast only works if the underlying
        // object really is a MutableLiveData.
        @Suppress("UNCHECKED_CAST")
        val battlingUserList =
            viewModel.roomState.battleState.battlingUserList as MutableLiveData<List<TUILiveBattleManager.BattleUser>>

        val battleUsers: List<TUILiveBattleManager.BattleUser> = value.map { seatUser ->
            TUILiveBattleManager.BattleUser().apply {
                roomId = seatUser.liveID
                userId = seatUser.userID
                userName = seatUser.userName
                avatarUrl = seatUser.avatarURL
                // SeatUserInfo carries no score, so every converted user starts at 0; an empty
                // input publishes an empty list.
                score = 0
            }
        }

        battlingUserList.value = battleUsers
    }
}
