/*
 * Replaces the store's pinned list with the group's pinned messages, then calls the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * The group's pinned messages, converted and marked pinned, become the pinned list.
 */
internal class PinnedCallback(
    private val store: MessageListStoreImpl,
    private val handler: CompletionHandler?,
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onSuccess(result: List<V2TIMMessage>?) {
        // The list is replaced, not merged, so a null or empty result clears it. Every entry is
        // marked pinned no matter what the converter set.
        store.pinnedMessagesFlow.value = store.toMessageInfoList(result.orEmpty()).map { it.copy(isPinned = true) }
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        // On failure the pinned list keeps its old value.
        handler?.onFailure(code, desc ?: "")
    }
}
