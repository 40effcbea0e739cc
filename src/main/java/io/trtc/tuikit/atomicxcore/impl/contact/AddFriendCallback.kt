package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result of a friend request: a non-zero result code is a failure with the SDK's text.
 */
internal class AddFriendCallback(
    private val completion: CompletionHandler?,
) : V2TIMValueCallback<V2TIMFriendOperationResult> {
    override fun onSuccess(result: V2TIMFriendOperationResult?) {
        val code = result?.resultCode ?: 0
        if (code == 0) completion?.onSuccess() else completion?.onFailure(code, result?.resultInfo ?: "Add friend failed")
    }

    override fun onError(code: Int, desc: String?) {
        completion?.onFailure(code, desc ?: "")
    }
}
