/*
 * Completes a suspended fetch of the IM blacklist and turns the result into a map of contacts
 * keyed by user ID. Error code 6015 makes it schedule another getBlackList call on the
 * repository's scope, with a fresh callback that shares the same continuation. Any other code
 * resumes the continuation with an OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BlackListCallback(
    private val continuation: CancellableContinuation<Map<String, ContactInfo>>,
    private val repository: ContactStoreImpl,
    private var retryCount: Int
) : V2TIMValueCallback<MutableList<V2TIMFriendInfo>> {

    override fun onError(code: Int, desc: String?) {
        if (code == 6015) {
            // Retry after a delay that grows with each attempt, capped at 50 ms
            val delayMs = (retryCount * 5L + 10L).coerceAtMost(50L)
            // Incremented before the new callback is built, so the next attempt waits longer.
            retryCount++
            repository.scope.launch {
                delay(delayMs)
                V2TIMManager.getFriendshipManager().getBlackList(BlackListCallback(continuation, repository, retryCount))
            }
        } else {
            continuation.resumeWithException(OperationException(code, desc ?: ""))
        }
    }

    override fun onSuccess(v2TIMFriendInfos: MutableList<V2TIMFriendInfo>?) {
        // A null list resumes with an empty map. Each entry is marked as blacklisted, and when
        // user IDs repeat the last entry wins.
        val contacts = v2TIMFriendInfos?.map { 
            repository.toContactInfo(it).also { contact -> contact.isInBlacklist = true }
        } ?: emptyList()
        continuation.resume(contacts.associateBy { it.userID })
    }
}
