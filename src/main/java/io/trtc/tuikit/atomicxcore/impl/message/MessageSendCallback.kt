/*
 * Reports the progress and outcome of sending one message. Each callback copies the captured
 * MessageInfo with the new status or upload progress and publishes the copy through
 * MessageEventDispatcher under the conversation's ID. On success or failure it then notifies the
 * optional completion handler. This class only copies messageInfo and never modifies it, so every
 * event starts from the state the message had when the callback was built.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher
import kotlin.jvm.internal.Ref

internal class MessageSendCallback(
    private val messageInfo: MessageInfo,
    private val conversation: MessageInputImpl,
    private val messageRef: Ref.ObjectRef<V2TIMMessage?>,
    private val handler: CompletionHandler?
) : V2TIMSendCallback<V2TIMMessage> {
    override fun onError(code: Int, desc: String?) {
        val failedInfo = messageInfo.copy(status = MessageStatus.SEND_FAIL)
        MessageEventDispatcher.dispatch(
            "onMessageSendFailed", mapOf(
                "conversationID" to conversation.conversationId,
                "messageID" to failedInfo.msgID,
                "message" to failedInfo,
                "code" to code,
                "desc" to (desc ?: "")
            )
        )
        // The handler runs after the dispatch, so listeners see the failed state before the caller
        // is told. A null desc becomes an empty string.
        handler?.onFailure(code, desc ?: "")
    }

    override fun onProgress(progress: Int) {
        val progressInfo = messageInfo.copy(uploadMediaProgress = progress)

        MessageEventDispatcher.dispatch(
            "onMessageSendProgress", mapOf(
                "conversationID" to conversation.conversationId,
                "messageID" to progressInfo.msgID,
                "message" to progressInfo,
                "progress" to progress
            )
        )
    }

    override fun onSuccess(message: V2TIMMessage?) {
        val sentMessage: V2TIMMessage? = message ?: messageRef.element
        val sentInfo = messageInfo.copy(
            status = MessageStatus.SEND_SUCCESS,
            rawMessage = sentMessage
        )

        MessageEventDispatcher.dispatch(
            "onMessageSendSuccess", mapOf(
                "conversationID" to conversation.conversationId,
                "messageID" to sentInfo.msgID,
                "message" to sentInfo
            )
        )
        handler?.onSuccess()
    }
}
