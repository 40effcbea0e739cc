/*
 * Maps the four outcomes of a seat request onto the two-way CompletionHandler. Only acceptance
 * succeeds.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Answer to a take-seat request: accepted is success; rejected, cancelled, timed out or an error
 * is a failure.
 */
internal class TakeSeatCallback(
    private val store: LiveSeatStoreImpl,
    private val completion: CompletionHandler?
) : TUIRoomDefine.RequestCallback {
    /**
     * The request and user IDs are not used; only the fact of acceptance counts.
     */
    override fun onAccepted(requestId: String?, userId: String?) {
        store.logger.logInfo("Response: takeSeat accepted")
        completion?.onSuccess()
    }

    /**
     * Rejection, cancellation and timeout all report the FAILED code, so callers can tell them
     * apart only by the message text.
     */
    override fun onRejected(requestId: String?, userId: String?, message: String?) {
        fail("takeSeat rejected: ${message ?: ""}")
    }

    override fun onCancelled(requestId: String?, userId: String?) {
        fail("takeSeat cancelled")
    }

    override fun onTimeout(requestId: String?, userId: String?) {
        fail("takeSeat timeout")
    }

    override fun onError(requestId: String?, userId: String?, error: TUICommonDefine.Error, message: String?) {
        // An engine error keeps the engine's own code, unlike the three outcomes above.
        store.logger.logInfo("Response: takeSeat failed code=${error.value}, message=$message")
        completion?.onFailure(error.value, message ?: "")
    }

    /**
     * For example, a rejection with a null message reaches the handler as FAILED with the message
     * "takeSeat rejected: ".
     */
    private fun fail(message: String) {
        store.logger.logInfo("Response: $message")
        completion?.onFailure(TUICommonDefine.Error.FAILED.value, message)
    }
}
