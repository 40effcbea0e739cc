/*
 * Adapts the IM SDK callback for accepting a group application. On success it marks the matching
 * entry in the store's application list as agreed by the current user, then notifies the handler.
 * On error it forwards the code to the handler with a fallback message.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledResult
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledStatus
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import kotlinx.coroutines.flow.update

internal class AcceptApplicationCallback(
    private val store: GroupStoreImpl,
    private val handler: CompletionHandler?,
    private val info: GroupApplicationInfo,
) : V2TIMCallback {

    override fun onSuccess() {
        // update reruns the lambda against the latest list if another writer intervenes. Entries
        // are matched by applicationID alone, so every entry with that ID is marked.
        store.applicationList.update { list ->
            list.map { item ->
                if (item.applicationID == info.applicationID)
                    item.copy(
                        handledStatus = GroupApplicationHandledStatus.BY_MYSELF,
                        handledResult = GroupApplicationHandledResult.AGREED
                    )
                else item
            }
        }
        // The handler runs after the list is updated, so code reading the flow from the callback
        // sees the new status.
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        // A null description becomes a fixed message, so the handler always receives a non-null
        // string.
        handler?.onFailure(code, desc ?: "Accept group application failed")
    }
}
