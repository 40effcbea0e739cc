/*
 * Binds one CoHostStore to the state manager, so invoking the object suspends while the manager
 * collects co-host applicants from it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import kotlinx.coroutines.CoroutineScope

/**
 * CoHostStore更新协程
 */
internal class CoHostStoreSyncCoroutine(
    private val viewModel: LiveRoomStateManager,
    private val store: CoHostStore
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.collectCoHostApplicant(store)
    }
}
