/*
 * Runs after cancelApplication succeeds: it logs the response and clears the store's pending
 * applicationRequest.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class CancelApplicationSuccessAction(
    private val manager: CoGuestStoreImpl
) : () -> Unit {

    override fun invoke() {
        manager.logger.sendLog(0, "Response: cancelApplication onSuccess")
        manager.applicationRequest = null
    }
}
