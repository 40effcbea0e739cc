/*
 * Collects BattleInfo values from a flow and copies each one's battleID into the battle state's
 * battleId LiveData, which older observers read.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors the current battle's ID into the legacy battle state.
 */
internal class BattleIdSyncCollector(
    private val viewModel: LiveRoomStateManager,
) : FlowCollector<BattleInfo?> {

    override suspend fun emit(value: BattleInfo?) {
        @Suppress("UNCHECKED_CAST")
        val battleId = viewModel.roomState.battleState.battleId as MutableLiveData<String>
        // A null BattleInfo writes null and clears the ID; setting value this way must happen on
        // the main thread.
        battleId.value = value?.battleID
    }
}
