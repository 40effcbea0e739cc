/*
 * Completes a suspended member-list request from the SDK's value callback: on success each result
 * entry is converted with repository.toGroupMember and the continuation resumes with the list, and
 * on error it resumes with an OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class MemberListCallback(
    private val role: GroupMemberFilterRole,
    private val repository: GroupMemberStoreImpl,
    private val continuation: CancellableContinuation<List<GroupMember>>
) : V2TIMValueCallback<V2TIMGroupMemberInfoResult> {
    override fun onError(code: Int, desc: String?) {
        // A null description becomes an empty message.
        continuation.resumeWithException(OperationException(code, desc ?: ""))
    }

    override fun onSuccess(result: V2TIMGroupMemberInfoResult?) {
        val members = result?.memberInfoList?.map { repository.toGroupMember(it) } ?: emptyList()
        // Only the MEMBER filter moves the paging cursor: nextSeq is stored in lastUpdate, and
        // isLoading is true while it is above 0, so nextSeq 0 gives false.
        if (role == GroupMemberFilterRole.MEMBER) {
            repository.lastUpdate = result?.nextSeq ?: 0L
            repository.isLoading.value = repository.lastUpdate > 0L
        }
        continuation.resume(members)
    }
}
