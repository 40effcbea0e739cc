/*
 * Turns the IM SDK's history callback into a coroutine result, so a suspending caller can wait for
 * one page.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes with a page of history (null as empty), or with an OperationException on error.
 */
internal class HistoryContinuationCallback(
    private val continuation: CancellableContinuation<List<V2TIMMessage>>,
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onSuccess(result: List<V2TIMMessage>?) {
        // A null result and an empty page look the same to the caller.
        continuation.resume(result.orEmpty())
    }

    override fun onError(code: Int, desc: String?) {
        // The SDK's error code travels inside the exception, and a null description becomes an
        // empty string.
        continuation.resumeWithException(OperationException(code, desc ?: ""))
    }
}
