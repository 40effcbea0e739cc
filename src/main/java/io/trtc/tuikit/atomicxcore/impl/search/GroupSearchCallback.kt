/*
 * Converts a group search response into GroupSearchInfo entries, replaces the search store's group
 * results, count and has-more flag, and then resumes the waiting coroutine. On error, the
 * coroutine resumes with an OperationException and the stored state is left as it was.
 */
package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.api.search.GroupSearchInfo
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Decodes group search callbacks into the repository-owned state shape.
 */
internal class GroupSearchCallback(
    private val repository: SearchStoreImpl,
    private val continuation: Continuation<Unit>
) : V2TIMValueCallback<List<V2TIMGroupInfo>> {
    override fun onSuccess(data: List<V2TIMGroupInfo>?) {
        val items = data?.mapNotNull {
            // Groups with a null or empty ID are dropped. Null data yields an empty list, which
            // clears earlier results.
            val id = it.groupID?.takeIf { groupID -> groupID.isNotEmpty() } ?: return@mapNotNull null
            // A null group type is parsed as an empty string, and the join and invite options come
            // from the SDK's add and approve settings.
            GroupSearchInfo(
                id,
                GroupType.parse(it.groupType ?: ""),
                it.groupName,
                it.memberCount,
                it.faceUrl,
                it.introduction,
                GroupJoinOption.parse(it.groupAddOpt),
                GroupInviteOption.parse(it.groupApproveOpt)
            )
        } ?: emptyList()
        repository.groupResults.value = items
        // The count is the number of kept items, and has-more is always false because group search
        // cannot be paged.
        repository.groupTotalCount.value = items.size
        repository.groupHasMore.value = false
        continuation.resume(Unit)
    }

    override fun onError(code: Int, desc: String?) {
        // A null description gets a default message.
        continuation.resumeWithException(OperationException(code, desc ?: "Group search failed"))
    }
}
