/*
 * Completion of a refuse-friend-application request. A successful SDK call hands the result, the
 * application and the handler to the store, which decides on success or failure. An SDK error goes
 * straight to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo

/**
 * Result of refuseing a friend application: the store drops the handled application on success.
 */
internal class RefuseFriendApplicationCallback(
    private val store: ContactStoreImpl,
    private val info: FriendApplicationInfo,
    private val completion: CompletionHandler?,
) : V2TIMValueCallback<V2TIMFriendOperationResult> {
    override fun onSuccess(result: V2TIMFriendOperationResult?) {
        // The text is this request's fallback failure message for the store to use.
        store.handleFriendApplicationResult(result, info, completion, "Refuse friend application failed")
    }

    override fun onError(code: Int, desc: String?) {
        // A null description becomes "".
        completion?.onFailure(code, desc ?: "")
    }
}
