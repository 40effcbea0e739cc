/*
 * Function object that, when invoked with a HostListener, reports that the stored user never
 * answered an invitation, with NoResponseReason.TIMEOUT as the reason.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason

/**
 * Notifier Class for host invitation timeout
 */
class HostInvitationTimeoutNotifier(
    private val userId: String
) : (HostListener) -> Unit {
    override fun invoke(listener: HostListener) {
        listener.onHostInvitationNoResponse(LiveUserInfo(userId), NoResponseReason.TIMEOUT)
    }
}
