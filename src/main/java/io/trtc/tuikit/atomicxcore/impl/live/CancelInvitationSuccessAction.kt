/*
 * Runs after cancelInvitation succeeds: it logs, then passes the requestId captured at
 * construction to the store's onInvitationCancelled.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class CancelInvitationSuccessAction(
    private val manager: CoGuestStoreImpl,
    private val requestId: String
) : () -> Unit {

    override fun invoke() {
        manager.logger.sendLog(0, "Response: cancelInvitation onSuccess")
        manager.onInvitationCancelled(requestId)
    }
}
