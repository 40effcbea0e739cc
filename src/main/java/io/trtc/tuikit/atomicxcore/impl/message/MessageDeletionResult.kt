/*
 * Groups the message list, the pinned message list and a deleted-messages flag into one result.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

internal data class MessageDeletionResult(
    val messageList: List<MessageInfo>,
    val pinnedMessageList: List<MessageInfo>,
    val hasDeletedMessages: Boolean,
)
