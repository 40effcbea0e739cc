/*
 * Bridges an IM SDK list callback into a suspended coroutine: a successful message list resumes
 * it, and an error resumes it with OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ContinuationListCallbackC(
    private val continuation: CancellableContinuation<List<V2TIMMessage>>
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onSuccess(value: List<V2TIMMessage>) {
        continuation.resume(value)
    }

    override fun onError(code: Int, desc: String?) {
        // A null description becomes an empty message, so OperationException always gets a
        // non-null string.
        continuation.resumeWithException(OperationException(code, desc ?: ""))
    }
}
