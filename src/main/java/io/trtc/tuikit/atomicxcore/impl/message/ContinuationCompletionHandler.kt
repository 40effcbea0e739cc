/*
 * Bridges the callback-style CompletionHandler to a suspended coroutine: success resumes it
 * normally, and failure resumes it with an OperationException carrying the code and description.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes the waiting coroutine with the outcome of the operation.
 */
internal class ContinuationCompletionHandler(private val continuation: Continuation<Unit>) :
    CompletionHandler {
    override fun onSuccess() {
        continuation.resume(Unit)
    }

    /**
     * Only one of onSuccess and onFailure may be called, and only once, because resuming the same
     * continuation twice throws IllegalStateException.
     */
    override fun onFailure(code: Int, desc: String) {
        continuation.resumeWithException(OperationException(code, desc))
    }
}
