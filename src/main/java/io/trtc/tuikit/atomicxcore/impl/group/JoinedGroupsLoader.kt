/*
 * Fetches the joined group list from the SDK by suspending on a list callback. It then replaces
 * the store's group list with the converted entries and notifies the optional handler, and an
 * OperationException becomes a failure carrying its code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun GroupStoreImpl.loadJoinedGroups(callback: CompletionHandler?) {
    try {
        val groups = suspendCancellableCoroutine<List<V2TIMGroupInfo>> { continuation ->
            V2TIMManager.getGroupManager().getJoinedGroupList(
                GroupListCallback(continuation)
            )
        }
        // Entries with an empty groupID are dropped before conversion, and the stored list is
        // replaced as a whole rather than merged.
        groupList.value = groups
            .filter { it.groupID.isNotEmpty() }
            .map { it.toGroupInfo() }
        callback?.onSuccess()
    } catch (error: OperationException) {
        callback?.onFailure(error.code, error.message)
    }
}
