/*
 * Binds one CoGuestStore to the room state manager, so invitee collection can be started by
 * invoking this object from a coroutine with the fixed store.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import kotlinx.coroutines.CoroutineScope

/**
 * CoGuestStore更新协程
 */
internal class CoGuestStoreCoroutine(
    private val viewModel: LiveRoomStateManager,
    private val store: CoGuestStore
) {
    /**
     * Suspends the caller until viewModel.collectInvitees(store) returns.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.collectInvitees(store)
    }
}
