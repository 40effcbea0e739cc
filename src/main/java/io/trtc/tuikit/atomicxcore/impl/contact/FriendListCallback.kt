/*
 * Bridges the IM SDK friend-list callback to a suspended coroutine. It resumes the continuation
 * once with the list, or with an OperationException that carries the SDK code and text.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes with the friend list (null as empty), or with an OperationException on error.
 */
internal class FriendListCallback(
    private val continuation: CancellableContinuation<List<V2TIMFriendInfo>>,
) : V2TIMValueCallback<List<V2TIMFriendInfo>> {
    override fun onSuccess(result: List<V2TIMFriendInfo>?) {
        // A null result resumes with an empty list, so the caller never sees null.
        continuation.resume(result ?: emptyList())
    }

    override fun onError(code: Int, desc: String?) {
        // A null description becomes "" in the exception message.
        continuation.resumeWithException(OperationException(code, desc ?: ""))
    }
}
