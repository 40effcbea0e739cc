/*
 * Binds one BattleStore to the state manager, so invoking the object suspends while the manager
 * collects the current battle info from it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import kotlinx.coroutines.CoroutineScope

/**
 * BattleStore更新协程
 */
internal class BattleStoreSyncCoroutine(
    private val viewModel: LiveRoomStateManager,
    private val store: BattleStore
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.collectCurrentBattleInfo(store)
    }
}
