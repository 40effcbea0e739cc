/*
 * Keeps a history message list store in step with message events pushed by the IM SDK. Every
 * callback except the pin handler first returns unless the store shows a HISTORY list; new and
 * modified messages must also belong to the store's conversation. Matching entries of
 * messageListFlow are rewritten inside update by copying each MessageInfo, not by mutating it. New
 * messages are not inserted here: they go either to eventSharedFlow or to eventChannel, depending
 * on hasNewerMessages. Pin and revoke changes are passed to the store's setMessagePinned and
 * markMessageRevoked.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMUserFullInfo

import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageReaction
import io.trtc.tuikit.atomicxcore.api.message.MessageReceipt
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter

import kotlinx.coroutines.flow.update

/**
 * SDK listener holding only the store whose list and event state it changes.
 */
internal class AdvancedMessageListener(
    private val historyStore: MessageListStoreImpl
) : V2TIMAdvancedMsgListener() {

    override fun onGroupMessagePinned(groupID: String?, message: V2TIMMessage?, isPinned: Boolean, operateUser: V2TIMGroupMemberInfo?) {
        // The incoming group ID is compared with the store's conversation ID after the prefix is
        // stripped; for example, conversationId "group_abc" gives "abc".
        val storeGid = historyStore.conversationId
        // Group conversation IDs carry a "group_" prefix in front of the group ID
        if (groupID == (if (storeGid.startsWith("group_")) storeGid.removePrefix("group_") else null)) {
            // A pin event whose message or msgID is null is dropped.
            val targetMsgId = message?.msgID ?: return
            historyStore.setMessagePinned(targetMsgId, isPinned, message)
        }
    }

    override fun onRecvMessageReadReceipts(receiptList: MutableList<V2TIMMessageReceipt>) {
        if (historyStore.messageListType != MessageListType.HISTORY) return

        // Receipts without a msgID are skipped; if two receipts share an ID, toMap keeps the later
        // one.
        val receiptLookup = receiptList.mapNotNull {
            val id = it.msgID ?: return@mapNotNull null
            id to it
        }.toMap()
        // Returning here avoids rewriting the flow when nothing can match.
        if (receiptLookup.isEmpty()) return

        historyStore.messageListFlow.update { currentList ->
            currentList.map { messageInfo ->
                val matchedReceipt = receiptLookup[messageInfo.msgID]
                // For example, a receipt for m1 with readCount 3 and unreadCount 2 gives m1
                // MessageReceipt(isPeerRead, 3, 2); messages without a receipt come back unchanged
                // and keep their earlier receipt info.
                matchedReceipt?.let {
                    messageInfo.copy(
                        readReceiptInfo = MessageReceipt(
                            it.isPeerRead,
                            it.readCount.toInt(),
                            it.unreadCount.toInt()
                        )
                    )
                } ?: messageInfo
            }
        }
    }

    override fun onRecvMessageReactionsChanged(changedList: MutableList<V2TIMMessageReactionChangeInfo>) {
        if (historyStore.messageListType != MessageListType.HISTORY) return

        val changeLookup = changedList.mapNotNull {
            val id = it.messageID ?: return@mapNotNull null
            id to it
        }.toMap()
        if (changeLookup.isEmpty()) return

        historyStore.messageListFlow.update { currentList ->
            currentList.map { messageInfo ->
                val changeData = changeLookup[messageInfo.msgID]
                if (changeData != null) {
                    val newReactions = changeData.reactionList.map { rawReaction ->
                        MessageReaction(rawReaction.reactionID ?: "").apply {
                            totalUserCount = rawReaction.totalUserCount
                            reactedByMyself = rawReaction.reactedByMyself
                            partialUserList = rawReaction.partialUserList?.map { userInfo ->
                                MessageConverter.toUserProfile(userInfo)
                            } ?: emptyList()
                        }
                    }
                    // Existing reactions are keyed by ID in insertion order, so untouched ones
                    // keep their place and new IDs are appended; for example, like(2), heart(1)
                    // changed by heart(0), smile(1) gives like(2), smile(1).
                    val mergedReactions = messageInfo.reactionList
                        .associateBy { reaction -> reaction.reactionID }
                        .toMutableMap()
                    // A reaction with no users left is dropped, others replace the old entry
                    newReactions.forEach { reaction ->
                        if (reaction.totalUserCount == 0) mergedReactions.remove(reaction.reactionID)
                        else mergedReactions[reaction.reactionID] = reaction
                    }
                    messageInfo.copy(reactionList = mergedReactions.values.toList())
                } else {
                    messageInfo
                }
            }
        }
    }

    override fun onRecvNewMessage(msg: V2TIMMessage) {
        if (historyStore.messageListType != MessageListType.HISTORY ||
            !msg.isMessageInConversation(historyStore.conversationId)
        ) return

        val messageInfo = MessageConverter.toMessageInfo(msg)
        // While hasNewerMessages is true, the message only goes out as an OnReceiveNewMessage
        // event and is not passed on through eventChannel.
        if (historyStore.hasNewerMessages.value) {
            historyStore.eventSharedFlow.tryEmit(MessageEvent.OnReceiveNewMessage(messageInfo))
            return
        }
        // trySend does not suspend, so the SDK callback returns at once.
        historyStore.eventChannel.trySend(messageInfo)
    }

    override fun onRecvMessageModified(msg: V2TIMMessage) {
        if (historyStore.messageListType != MessageListType.HISTORY ||
            !msg.isMessageInConversation(historyStore.conversationId)
        ) return

        historyStore.messageListFlow.update { currentList ->
            currentList.map { messageInfo ->
                if (messageInfo.msgID == msg.msgID) {
                    // The entry is rebuilt from the modified SDK message, but the quote, pin,
                    // receipt, extension and reaction state already on the entry is kept, so the
                    // conversion does not wipe what other callbacks have set.
                    MessageConverter.toMessageInfo(msg).copy(
                        quoteInfo = messageInfo.quoteInfo,
                        isPinned = messageInfo.isPinned,
                        readReceiptInfo = messageInfo.readReceiptInfo,
                        extensionList = messageInfo.extensionList,
                        reactionList = messageInfo.reactionList
                    )
                } else {
                    messageInfo
                }
            }
        }
    }

    override fun onRecvMessageExtensionsChanged(msgID: String, extensions: MutableList<V2TIMMessageExtension>) {
        if (historyStore.messageListType != MessageListType.HISTORY) return
        // Unlike the new and modified handlers, this makes no conversation check; the match is by
        // msgID alone.
        historyStore.messageListFlow.update { currentList ->
            currentList.map { messageInfo ->
                if (messageInfo.msgID == msgID) {
                    messageInfo.copy(
                        extensionList = extensions.filterIsInstance<V2TIMMessageExtension>().map {
                            MessageExtension().apply {
                                extensionKey = it.extensionKey
                                extensionValue = it.extensionValue
                            }
                        }
                    )
                } else {
                    messageInfo
                }
            }
        }
    }

    override fun onRecvMessageExtensionsDeleted(msgID: String, extensionKeys: MutableList<String>) {
        if (historyStore.messageListType != MessageListType.HISTORY) return
        historyStore.messageListFlow.update { currentList ->
            currentList.map { messageInfo ->
                if (messageInfo.msgID == msgID) {
                    // Only extensions whose key appears in extensionKeys are removed; listed keys
                    // that are absent have no effect.
                    messageInfo.copy(
                        extensionList = messageInfo.extensionList.filter { it.extensionKey !in extensionKeys }
                    )
                } else {
                    messageInfo
                }
            }
        }
    }

    override fun onRecvMessageRevoked(msgID: String?, operateUser: V2TIMUserFullInfo?, reason: String?) {
        if (historyStore.messageListType != MessageListType.HISTORY) return
        // A revoke without a message ID is ignored.
        msgID ?: return
        historyStore.markMessageRevoked(
            msgID,
            operateUser?.let {
                // If an operator is given, it becomes a UserProfile with an empty userID when the
                // SDK gives none, and its birthday is copied over.
                UserProfile(
                    it.userID ?: "",
                    it.nickName,
                    it.faceUrl
                ).apply { birthday = it.birthday }
            },
            reason
        )
    }
}
