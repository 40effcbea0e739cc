/*
 * Invoking this object suspends on the view model's collectCurrentLive for the given live list
 * store.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.LiveListStore

internal class LiveListRefreshLambda(
    private val viewModel: LiveRoomStateManager,
    private val store: LiveListStore
) {
    suspend operator fun invoke() {
        viewModel.collectCurrentLive(store)
    }
}
