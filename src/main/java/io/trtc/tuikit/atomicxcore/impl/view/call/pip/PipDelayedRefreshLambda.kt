package io.trtc.tuikit.atomicxcore.impl.view.call.pip

import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.view.ActiveCallAccessor
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * supervisorScope keeps one failing refresh from cancelling the others, and returns only after all
 * launched refreshes finish.
 */
internal suspend fun PipController.refreshDelayed() = supervisorScope {
    launch { refreshFirst() }
    launch { refreshSecond() }
    // Invitees are refreshed only for multi-party calls: more than one invitee, or a group chat.
    val showMiddleneInvitees =
        ActiveCallAccessor.activeCall(CallStore).inviteeIds.size > 1 || ActiveCallAccessor.activeCall(CallStore).chatGroupId.isNotEmpty()
    if (showMiddleneInvitees) {
        launch { refreshInvitee() }
    }
}
