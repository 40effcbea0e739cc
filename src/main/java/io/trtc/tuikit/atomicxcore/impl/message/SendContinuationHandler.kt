package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a waiting send when the message is sent, or with an OperationException when it fails.
 */
internal class SendContinuationHandler(
    private val continuation: CancellableContinuation<Unit>,
) : CompletionHandler {
    override fun onSuccess() {
        if (continuation.isActive) continuation.resume(Unit)
    }

    override fun onFailure(code: Int, desc: String) {
        if (continuation.isActive) continuation.resumeWithException(OperationException(code, desc))
    }
}
