package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the quoted message of each entry in [messages] that carries a quote
 * and applies the result to [messageListFlow].
 *
 * In group conversations ("group_" prefix) the quoted message is looked up by
 * sequence, in C2C conversations ("c2c_" prefix) through [resolveQuotedMessage].
 * A quote whose message cannot be found is marked [MessageStatus.DELETED].
 * The list is updated by [applyQuotes] on the main thread.
 */
internal suspend fun MessageListStoreImpl.loadQuotes(messages: List<MessageInfo>) {
    // Lookups run one at a time, one for each message that carries a quote.
    val quoteMap = buildMap {
        for (message in messages) {
            val quoted = message.quoteInfo ?: continue
            val result: V2TIMMessage? = when {
                conversationId.startsWith("group_") -> {
                    val groupId = conversationId.removePrefix("group_")
                    // An id that is empty after stripping skips the lookup, so the quote is marked
                    // DELETED.
                    if (groupId.isNotEmpty()) findGroupMessageBySequence(groupId, quoted)
                    else null
                }
                conversationId.startsWith("c2c_") -> {
                    val userId = conversationId.removePrefix("c2c_")
                    resolveQuotedMessage(userId, quoted)
                }

                else -> null
            }
            // A null result covers both a quote that was not found and an unrecognised
            // conversation prefix. Either case yields DELETED.
            if (result != null) {
                val converted = MessageConverter.toMessageInfo(result)
                // Only status, sender, type and payload come from the found message. All other
                // quote fields are kept.
                put(
                    message.msgID, quoted.copy(
                        status = converted.status,
                        sender = converted.from,
                        messageType = converted.messageType,
                        messagePayload = converted.messagePayload
                    )
                )
            } else {
                put(message.msgID, quoted.copy(status = MessageStatus.DELETED))
            }
        }
    }

    // The map is empty only when no message in the batch carried a quote.
    if (quoteMap.isEmpty()) return

    // The lookups ran on the caller's context. Only the list update moves to the main thread.
    withContext(Dispatchers.Main) {
        applyQuotes(quoteMap)
    }
}
