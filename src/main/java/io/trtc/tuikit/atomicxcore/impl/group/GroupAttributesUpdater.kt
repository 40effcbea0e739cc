/*
 * Refreshes selected attributes of one joined group. It checks that the group is in the store's
 * list, suspends on the SDK attribute query, then writes the returned map into that group's entry
 * and reports through the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun GroupStoreImpl.updateGroupAttributes(
    groupId: String,
    keys: List<String>,
    callback: CompletionHandler?
) {
    val groupList = groupList.value
    // A group missing from the current snapshot fails with code -1, and no SDK request is made.
    if (groupList.none { it.groupID == groupId }) {
        callback?.onFailure(-1, "Group $groupId not found in joinedGroupList")
        return
    }

    try {
        val attributes = suspendCancellableCoroutine<Map<String, String>> { continuation ->
            V2TIMManager.getGroupManager().getGroupAttributes(
                groupId,
                keys,
                GroupMapCallback(continuation)
            )
        }

        this.groupList.update { list ->
            list.map { group ->
                if (group.groupID == groupId) {
                    // The fetched map replaces the group's whole attribute map rather than being
                    // merged into it, and every other group is kept as it is.
                    group.copy(groupAttributes = attributes)
                } else {
                    group
                }
            }
        }
        callback?.onSuccess()
    } catch (error: OperationException) {
        callback?.onFailure(error.code, error.message)
    }
}
