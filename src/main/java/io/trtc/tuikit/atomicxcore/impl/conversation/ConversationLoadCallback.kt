/*
 * Turns one conversation fetch into a full replacement of the store's list. SDK conversations are
 * converted, sorted with ConversationOrderKeyComparator and published along with hasMoreFlow and
 * nextCursor, which drive the next page request. The handler is told of success only after all
 * three are set.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ConversationLoadCallback(
    private val completionHandler: CompletionHandler?,
    private val store: ConversationListStoreImpl,
) : V2TIMValueCallback<V2TIMConversationResult> {

    override fun onSuccess(result: V2TIMConversationResult?) {
        // A null result is reported as failure 6017, and the store keeps its previous list and
        // paging state.
        if (result == null) {
            completionHandler?.onFailure(6017, "Internal error or No result returned")
            return
        }
        val sorted = result.conversationList
            .map { ConversationConverter.toConversationInfo(it) }
            .sortedWith(ConversationOrderKeyComparator())
        store.conversationListFlow.value = sorted
        store.hasMoreFlow.value = !result.isFinished
        store.nextCursor = result.nextSeq
        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
