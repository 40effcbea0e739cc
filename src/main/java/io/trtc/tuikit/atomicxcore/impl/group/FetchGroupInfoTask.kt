/*
 * Fetches one group's info from the IM SDK, converts it with the store's toGroupInfo and, for
 * joined groups, adds the group attributes before writing the result into the store's list. The
 * SDK callbacks are turned into suspend calls, so run must be called from a coroutine. An
 * OperationException ends in completionHandler.onFailure; otherwise onSuccess receives the
 * converted info.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager

import io.trtc.tuikit.atomicxcore.api.group.GetGroupInfoCompletionHandler

import io.trtc.tuikit.atomicxcore.impl.common.OperationException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

internal class FetchGroupInfoTask(
    private val store: GroupStoreImpl,
    private val groupId: String,
    private val completionHandler: GetGroupInfoCompletionHandler,
) {
    suspend fun run() {
        try {
            // Only OperationException is caught below, so other exceptions, including
            // cancellation, leave run without calling the handler.
            val v2Info = suspendCancellableCoroutine<V2TIMGroupInfo> { cont ->
                V2TIMManager.getGroupManager().getGroupsInfo(
                    listOf(groupId),
                    GroupInfoCallback(cont),
                )
            }
            val newGroupInfo = with(store) { v2Info.toGroupInfo() }
            // Attributes are only fetched for groups the user has joined
            if (v2Info.joinTime > 0) {
                // A failed attribute fetch must not fail the whole fetch, but
                // CancellationException is rethrown so the coroutine still stops.
                val attrsResult = runCatching {
                    suspendCancellableCoroutine<Map<String, String>> { cont ->
                        V2TIMManager.getGroupManager().getGroupAttributes(
                            groupId, null,
                            GroupMapCallback(cont),
                        )
                    }
                }.onFailure { if (it is CancellationException) throw it }
                if (attrsResult.isSuccess) {
                    attrsResult.getOrThrow().let { attrs ->
                        runCatching {
                            newGroupInfo.groupAttributes = attrs
                            store.updateGroupInList(newGroupInfo, true)
                        }.onFailure {
                            store.updateGroupInList(newGroupInfo, false)
                        }
                    }
                } else {
                    store.updateGroupInList(newGroupInfo, false)
                }
            }
            // When joinTime is zero or less, the store is not updated, yet onSuccess still
            // receives the info.
            completionHandler.onSuccess(newGroupInfo)
        } catch (e: OperationException) {
            completionHandler.onFailure(e.errorCode, e.errorMessage)
        }
    }
}
