/*
 * Function object that, when invoked with a HostListener, reports an accepted invitation from the
 * stored user, wrapped as LiveUserInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

/**
 * Notifier Class for host invitation accepted
 */
class HostInvitationAcceptedNotifier(
    private val userId: String
) : (HostListener) -> Unit {
    override fun invoke(listener: HostListener) {
        listener.onHostInvitationResponded(true, LiveUserInfo(userId))
    }
}
