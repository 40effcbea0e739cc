/*
 * Fetches profiles for a given set of group member IDs and reports them through a completion
 * handler. The SDK call is wrapped in a cancellable suspension that GroupMemberListCallback
 * resumes, so invoke returns only after that callback answers.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.group.GetMemberInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GetMemberInfoCoroutine(
    private val repository: GroupMemberStoreImpl,
    private val members: List<String>,
    private val handler: GetMemberInfoCompletionHandler
) {
    suspend operator fun invoke() {
        try {
            val result = suspendCancellableCoroutine<List<GroupMember>> { continuation ->
                V2TIMManager.getGroupManager().getGroupMembersInfo(
                    repository.groupID,
                    members,
                    GroupMemberListCallback(continuation, repository)
                )
            }
            handler.onSuccess(result)
        } catch (error: OperationException) {
            handler.onFailure(error.code, error.message)
        }
    }
}
