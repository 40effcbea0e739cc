/*
 * Helpers that test whether an SDK message belongs to a conversation ID, and that drop deleted
 * messages from a list while marking quotes of them as deleted.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus

internal fun V2TIMMessage.isMessageInConversation(
    conversationID: String,
): Boolean {
    // Only IDs starting with "c2c_" yield a userID, and only IDs starting with "group_" yield a
    // groupID; for example, "group_g1" gives groupID "g1" and userID null.
    val userID = if (conversationID.startsWith("c2c_")) conversationID.removePrefix("c2c_") else null
    val groupID = if (conversationID.startsWith("group_")) conversationID.removePrefix("group_") else null
    // The message's groupID takes precedence and is compared even when its userID is also set; a
    // message with neither set never matches.
    if (!this.groupID.isNullOrEmpty()) {
        return this.groupID == groupID
    } else if (!this.userID.isNullOrEmpty()) {
        return this.userID == userID
    }
    return false
}

internal fun excludeDeletedMessages(messages: List<MessageInfo>, deletedMsgIDs: Set<String>): List<MessageInfo> {
    return messages
        .filterNot { it.msgID in deletedMsgIDs }
        .map { message ->
            val q = message.quoteInfo ?: return@map message
            // For example, with messages [A, B] where B quotes A and deleted {A}, A is dropped and
            // B is copied with its quote status set to DELETED; quotes already marked DELETED are
            // left unchanged.
            if (q.msgID in deletedMsgIDs && q.status != MessageStatus.DELETED) {
                message.copy(quoteInfo = q.copy(status = MessageStatus.DELETED))
            } else message
        }
}
