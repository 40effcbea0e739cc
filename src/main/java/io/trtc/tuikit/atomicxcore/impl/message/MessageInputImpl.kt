/*
 * Each instance is bound to one conversation ID. sendMessage builds an IM message from a payload
 * and applies the send options. sendPreparedMessage then derives the user or group target from the
 * ID's prefix. It announces the message to the open lists through MessageEventDispatcher before
 * handing it to the IM message manager. The send outcome goes to a MessageSendCallback, which gets
 * the SENDING copy, this instance, the raw message and the caller's handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.SendMessageOption
import io.trtc.tuikit.atomicxcore.api.message.SendMessagePayload
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher
import kotlin.jvm.internal.Ref

/**
 * Sends messages into one conversation ("c2c_<userID>" or "group_<groupID>"): builds the IM
 * message for a payload, announces the send to the message lists, and reports the outcome.
 */
internal class MessageInputImpl(conversationID: String) : MessageInputStore() {
    /**
     * Its prefix decides the send target, so it must start with "c2c_" or "group_" for any send to
     * go out.
     */
    val conversationId: String = conversationID

    /**
     * Any failure before the send returns code 6017 to the completion, and then nothing is
     * dispatched.
     */
    override fun sendMessage(payload: SendMessagePayload, option: SendMessageOption?, completion: CompletionHandler?) {
        val raw = createMessage(payload, option?.atUserList.orEmpty())
        if (raw == null) {
            completion?.onFailure(6017, "Failed to create message")
            return
        }
        // The quote records the quoted message's ID. A missing timestamp or sequence is sent as 0.
        option?.quotedMessage?.let { quoted ->
            raw.messageQuoteInfo = V2TIMMessage.MessageQuoteInfo().apply {
                msgID = quoted.msgID
                messageTime = quoted.timestamp ?: 0L
                messageSequence = quoted.sequence ?: 0L
            }
        }
        // The converter's result is overridden with the SENDING status, the self flag and the
        // options, and it keeps the raw message for sendPreparedMessage.
        val info = MessageConverter.toMessageInfo(raw).copy(
            status = MessageStatus.SENDING,
            isSentBySelf = true,
            atUserList = option?.atUserList.orEmpty(),
            needReadReceipt = option?.needReadReceipt ?: false,
            isExtensionEnabled = option?.isExtensionEnabled ?: false,
            offlinePushInfo = option?.offlinePushInfo,
            rawMessage = raw
        )
        // Without options the message is also sent to offline users.
        sendPreparedMessage(info, option?.onlineUserOnly ?: false, option, completion)
    }

    /**
     * Sends a message whose IM message is already built (new, forwarded or merged). The message
     * lists hear of it first ("onMessageSendBegin"), then of its progress and outcome.
     */
    fun sendPreparedMessage(
        messageInfo: MessageInfo,
        onlineUserOnly: Boolean,
        option: SendMessageOption?,
        handler: CompletionHandler?
    ) {
        // Forwarded or merged messages arrive here directly, so the raw message is checked again.
        val raw = messageInfo.rawMessage
        if (raw == null) {
            handler?.onFailure(6017, "MessageInfo.rawMessage cannot be null")
            return
        }
        // An option, when given, overrides the message's own flags. With a null option, a
        // forwarded message whose needReadReceipt is true keeps asking for receipts.
        raw.isNeedReadReceipt = option?.needReadReceipt ?: messageInfo.needReadReceipt
        raw.isSupportMessageExtension = option?.isExtensionEnabled ?: messageInfo.isExtensionEnabled
        // For example, "c2c_u1" gives the userID "u1" and a null groupID, and "group_g1" gives a
        // null userID and the groupID "g1".
        val userID = conversationId.removePrefix(C2C_PREFIX).takeIf { conversationId.startsWith(C2C_PREFIX) }
        val groupID = conversationId.removePrefix(GROUP_PREFIX).takeIf { conversationId.startsWith(GROUP_PREFIX) }
        // Both "c2c_" (an empty ID after the prefix) and an ID with no known prefix fail here
        // before anything is dispatched.
        if (userID.isNullOrEmpty() && groupID.isNullOrEmpty()) {
            handler?.onFailure(6017, "Invalid conversationID: $conversationId")
            return
        }
        // The lists hear of the message before the network call, so they can show it as sending at
        // once.
        val sending = messageInfo.copy(status = MessageStatus.SENDING, isSentBySelf = true)
        MessageEventDispatcher.dispatch(
            "onMessageSendBegin", mapOf(
                "conversationID" to conversationId,
                "messageID" to sending.msgID,
                "message" to sending
            )
        )
        // The raw message is wrapped in a mutable holder and handed to MessageSendCallback
        // together with the SENDING copy.
        val messageRef = Ref.ObjectRef<V2TIMMessage?>()
        messageRef.element = raw
        // The default priority is used, and null is passed for the offline push argument.
        V2TIMManager.getMessageManager().sendMessage(
            raw,
            userID,
            groupID,
            V2TIMMessage.V2TIM_PRIORITY_DEFAULT,
            onlineUserOnly,
            null,
            MessageSendCallback(sending, this, messageRef, handler)
        )
    }

    /**
     * The when covers every payload type. Text with @-mentions uses the at-message builder. Face
     * and custom data are turned into bytes with Kotlin's default UTF-8, and a null extensionInfo
     * stays null.
     */
    private fun createMessage(payload: SendMessagePayload, atUserList: List<String>): V2TIMMessage? {
        val manager = V2TIMManager.getMessageManager()
        return when (payload) {
            is SendMessagePayload.TextSendMessagePayload ->
                if (atUserList.isEmpty()) manager.createTextMessage(payload.text)
                else manager.createTextAtMessage(payload.text, atUserList)
            is SendMessagePayload.ImageSendMessagePayload -> manager.createImageMessage(payload.imagePath)
            is SendMessagePayload.AudioSendMessagePayload -> manager.createSoundMessage(payload.audioFilePath, payload.duration)
            is SendMessagePayload.VideoSendMessagePayload -> manager.createVideoMessage(
                payload.videoFilePath, payload.videoType, payload.duration, payload.snapshotPath
            )
            is SendMessagePayload.FaceSendMessagePayload -> manager.createFaceMessage(payload.index, payload.data.toByteArray())
            is SendMessagePayload.FileSendMessagePayload -> manager.createFileMessage(payload.filePath, payload.fileName)
            is SendMessagePayload.CustomSendMessagePayload -> manager.createCustomMessage(
                payload.customData.toByteArray(), payload.description, payload.extensionInfo?.toByteArray()
            )
        }
    }

    /**
     * These are the only prefixes sendPreparedMessage accepts.
     */
    private companion object {
        const val C2C_PREFIX = "c2c_"
        const val GROUP_PREFIX = "group_"
    }
}
