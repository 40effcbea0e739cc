/*
 * Once the SDK reports that a pin or unpin succeeded, sets isPinned on the conversation with the
 * matching ID, keeps the list order, then notifies the optional handler; errors pass on only the
 * code and description.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ConversationPinCallback(
    private val store: ConversationListStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val conversationId: String,
    private val pinned: Boolean,
) : V2TIMCallback {

    override fun onSuccess() {
        store.conversationListFlow.value = store.conversationListFlow.value.map {
            if (it.conversationID == conversationId) it.copy(isPinned = pinned) else it
        }
        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
