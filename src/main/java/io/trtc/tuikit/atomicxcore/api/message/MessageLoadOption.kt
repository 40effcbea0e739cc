/*
 * Mutable settings for one message load; by default it asks for 20 older history messages, cursor
 * null.
 */
package io.trtc.tuikit.atomicxcore.api.message

data class MessageLoadOption(
    var messageListType: MessageListType = MessageListType.HISTORY,
    var cursor: MessageInfo? = null,
    var direction: MessageLoadDirection = MessageLoadDirection.OLDER,
    var pageCount: Int = 20,
    var messageTypeList: List<MessageType> = emptyList(),
)
