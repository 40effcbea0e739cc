/*
 * Runs the controller's refresh steps as concurrent child coroutines, and adds the invitee refresh
 * only for calls with several invitees or a chat group.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.pip

import io.trtc.tuikit.atomicxcore.api.call.CallStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * supervisorScope keeps one failed refresh from cancelling the others, and it returns only after
 * every launched child finishes.
 */
internal suspend fun PipController.refreshDelayed() = supervisorScope {
    launch { refreshFirst() }
    launch { refreshSecond() }
    val showMiddleneInvitees =
        CallStore.shared.observerState.activeCall.value.inviteeIds.size > 1 || CallStore.shared.observerState.activeCall.value.chatGroupId.isNotEmpty()
    if (showMiddleneInvitees) {
        launch { refreshInvitee() }
    }
}
