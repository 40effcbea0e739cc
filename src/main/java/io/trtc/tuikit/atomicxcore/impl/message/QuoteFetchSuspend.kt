/*
 * Resolves quote info for a batch of messages. It looks up the quoted message IDs through the IM
 * SDK and rebuilds each matching quote from the found message. It merges those quotes into the
 * store's message list on the main dispatcher. It hands the quotes the lookup missed to the
 * store's loadQuotes in a new coroutine. run suspends until the lookup and the merge finish, but
 * not the follow-up load.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

internal class QuoteFetchSuspend(private val messages: List<MessageInfo>, private val owner: MessageListStoreImpl) {
    suspend fun run() {
        // Collect the IDs of the quoted messages
        val quotedMsgIds = messages.mapNotNull { it.quoteInfo?.msgID?.takeIf { id -> id.isNotEmpty() } }.distinct()

        // No SDK call is made when nothing is quoted, for example an empty list or only blank
        // quote IDs.
        val quotedMessages: List<V2TIMMessage> = if (quotedMsgIds.isEmpty()) {
            emptyList()
        } else {
            suspendCancellableCoroutine { continuation ->
                V2TIMManager.getMessageManager().findMessages(quotedMsgIds, FindMessagesCallback(continuation))
            }
        }
        // Found messages without a msgID are dropped; for a duplicate ID the last message wins.
        val resultMap = quotedMessages.mapNotNull { v2Message ->
            v2Message.msgID?.let { id -> id to v2Message }
        }.toMap()

        // For each found quote, copy the local quote info with status/from/messageType/messagePayload taken from the found message
        val minimalQuoteMap = mutableMapOf<String, MessageQuoteInfo>()
        val pendingQuotes = mutableListOf<MessageInfo>()
        messages.forEach { message ->
            val localQuote = message.quoteInfo ?: return@forEach
            // This is also reached when the lookup was skipped, so every quote then goes to
            // pendingQuotes.
            val remoteMsg = resultMap[localQuote.msgID]
            if (remoteMsg != null) {
                val remoteInfo = MessageConverter.toMessageInfo(remoteMsg)
                // The map is keyed by the quoting message's ID, not the quoted one.
                minimalQuoteMap[message.msgID] = localQuote.copy(
                    status = remoteInfo.status,
                    sender = remoteInfo.from,
                    messageType = remoteInfo.messageType,
                    messagePayload = remoteInfo.messagePayload
                )
            } else {
                pendingQuotes.add(message)
            }
        }

        // Merge the updated quotes into the message list on the main thread
        if (minimalQuoteMap.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                QuoteMergeSuspend(owner, minimalQuoteMap).run()
            }
        }
        // Quotes that were not found are loaded in a separate coroutine
        if (pendingQuotes.isNotEmpty()) {
            owner.scope.launch {
                owner.loadQuotes(pendingQuotes)
            }
        }
    }
}
