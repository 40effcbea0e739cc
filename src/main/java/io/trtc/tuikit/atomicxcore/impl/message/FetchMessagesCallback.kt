/*
 * Converts messages from an IM SDK fetch into MessageInfo and marks every one as read. It then
 * replaces fetchedMessageListFlow with them before signalling success, and failures go straight to
 * the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Callback that converts fetched messages and publishes them.
 */
internal class FetchMessagesCallback(
    private val repository: MessageListStoreImpl,
    private val completionHandler: CompletionHandler?
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onError(code: Int, desc: String?) {
        // A null description is passed on as an empty string.
        completionHandler?.onFailure(code, desc ?: "")
    }

    override fun onSuccess(messages: List<V2TIMMessage>) {
        repository.fetchedMessageListFlow.value =
            repository.toMessageInfoList(messages).map { it.copy(isRead = true) }
        completionHandler?.onSuccess()
    }
}
