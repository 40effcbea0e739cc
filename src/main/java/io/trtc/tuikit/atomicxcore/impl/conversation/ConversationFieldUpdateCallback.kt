/*
 * Once the SDK reports success, sets draftText to value on the conversation whose ID matches and
 * publishes the mapped list, then tells the optional handler; other entries and the order stay as
 * they were.
 */
package io.trtc.tuikit.atomicxcore.impl.conversation

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

class ConversationFieldUpdateCallback(
    private val store: ConversationListStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val conversationId: String,
    private val value: String,
) : V2TIMCallback {

    override fun onSuccess() {
        store.conversationListFlow.value = store.conversationListFlow.value.map {
            if (it.conversationID == conversationId) {
                it.copy(draftText = value)
            } else {
                it
            }
        }
        completionHandler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        // A null description becomes "Unknown error", so the handler always gets a non-null
        // message.
        completionHandler?.onFailure(code, desc ?: "Unknown error")
    }
}
