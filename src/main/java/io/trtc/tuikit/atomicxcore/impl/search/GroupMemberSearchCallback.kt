/*
 * Turns a group member search response, keyed by group ID, into lists of GroupMember, stores them
 * with a combined count in the search store, and resumes the waiting coroutine. On error, the
 * coroutine resumes with an OperationException and the state is left unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Decodes group member search results, grouped by group ID, into the repository-owned state shape.
 */
internal class GroupMemberSearchCallback(
    private val repository: SearchStoreImpl,
    private val continuation: Continuation<Unit>
) : V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> {

    override fun onSuccess(data: HashMap<String, List<V2TIMGroupMemberFullInfo>>?) {
        var total = 0
        // The linked map keeps entries in the order this loop visits the SDK's HashMap.
        val result = linkedMapOf<String, List<GroupMember>>()
        // Groups with an empty ID are skipped and add nothing to the total. Null data stores an
        // empty map and a total of 0.
        data?.forEach { (key, value) ->
            if (key.isNotEmpty()) {
                result[key] = value.map {
                    GroupMember(it.userID, it.nickName, null, it.nameCard, it.faceUrl).apply {
                        role = GroupMemberRole.parse(it.role)
                        friendRemark = it.friendRemark
                        muteUntil = it.muteUntil
                    }
                }
                // The total sums members across all groups, so groups with 2 and 3 matches give 5.
                total += value.size
            }
        }
        repository.groupMemberResults.value = result
        repository.groupMemberTotalCount.value = total
        // This path has no pagination, so has-more is always false.
        repository.groupMemberHasMore.value = false
        continuation.resume(Unit)
    }

    override fun onError(code: Int, desc: String?) {
        // A null description falls back to a default message.
        continuation.resumeWithException(OperationException(code, desc ?: "Group member search failed"))
    }
}
