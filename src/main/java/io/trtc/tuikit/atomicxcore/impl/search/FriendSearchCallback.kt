/*
 * Converts a friend search response from the IM SDK into FriendSearchInfo entries, writes them
 * into the search store's friend state, and then resumes the waiting coroutine. On success, the
 * results, count and has-more flag are all replaced before resuming. On error, the store is left
 * as it was and the coroutine resumes with an OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.search.FriendSearchInfo
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Decodes friend search callbacks into the repository-owned state shape.
 */
internal class FriendSearchCallback(
    private val repository: SearchStoreImpl,
    private val continuation: Continuation<Unit>
) : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
    override fun onSuccess(data: List<V2TIMFriendInfoResult>?) {
        // Null data becomes an empty list, which clears earlier results. Entries with no
        // friendInfo or a null or empty userID are dropped, so three results with one blank ID
        // store two items and a count of 2.
        val items = data?.mapNotNull {
            val info = it.friendInfo ?: return@mapNotNull null
            val id = info.userID?.takeIf { userID -> userID.isNotEmpty() } ?: return@mapNotNull null
            FriendSearchInfo(
                id,
                info.friendRemark,
                info.friendAddTime,
                info.friendCustomInfo,
                info.userProfile?.let { profile ->
                    UserProfile(profile.userID ?: "", profile.nickName, profile.faceUrl).apply {
                        // The profile's userID falls back to an empty string, and the remaining
                        // profile fields are copied onto the object after construction.
                        gender = Gender.parse(profile.gender)
                        birthday = profile.birthday
                        level = profile.level
                        role = profile.role
                        selfSignature = profile.selfSignature
                        allowType = AllowType.parse(profile.allowType)
                        customInfo = profile.customInfo
                    }
                }
            )
        } ?: emptyList()
        repository.friendResults.value = items
        // The count is the number of kept items, and has-more is always false because friend
        // search has no pagination (LoadMoreSearchLambda rejects it).
        repository.friendTotalCount.value = items.size
        repository.friendHasMore.value = false
        // Resuming only after the state writes means the awaiting caller reads the new results.
        continuation.resume(Unit)
    }

    override fun onError(code: Int, desc: String?) {
        // Stored friend results are not touched here, and a null description gets a default
        // message.
        continuation.resumeWithException(OperationException(code, desc ?: "Friend search failed"))
    }
}
