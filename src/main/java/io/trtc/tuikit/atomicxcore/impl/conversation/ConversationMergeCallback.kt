/*
 * Merges a fetched page into the store's current list instead of replacing it. The page is
 * converted and sorted, then each conversation either overwrites the entry with the same
 * conversationID or is appended. Paging state is set afterwards, the same way as a full load.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ConversationMergeCallback(
    private val completionHandler: CompletionHandler?,
    private val store: ConversationListStoreImpl,
) : V2TIMValueCallback<V2TIMConversationResult> {

    override fun onSuccess(result: V2TIMConversationResult?) {
        if (result == null) {
            completionHandler?.onFailure(6017, "Internal error or No result returned")
            return
        }
        val mutableList = store.conversationListFlow.value.toMutableList()
        result.conversationList
            .map { ConversationConverter.toConversationInfo(it) }
            .sortedWith(ConversationOrderKeyComparator())
            .forEach { info ->
                val index = mutableList.indexOfFirst { it.conversationID == info.conversationID }
                // Existing entries keep their positions and the merged list is not sorted again,
                // so [A, B] merged with the sorted page [C, A'] gives [A', B, C].
                if (index == -1) {
                    mutableList.add(info)
                } else {
                    mutableList[index] = info
                }
            }
        store.conversationListFlow.value = mutableList
        store.hasMoreFlow.value = !result.isFinished
        store.nextCursor = result.nextSeq
        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
