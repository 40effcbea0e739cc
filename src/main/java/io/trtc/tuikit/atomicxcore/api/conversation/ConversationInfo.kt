package io.trtc.tuikit.atomicxcore.api.conversation

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

/**
 * One conversation of the list: who or which group, how it shows, its unread count and last
 * message, draft, pin, marks, @ mentions, receive option, folders and its order key.
 */
data class ConversationInfo(
    var conversationID: String = "",
    var type: ConversationType = ConversationType.UNKNOWN,
    var title: String = "",
    var avatarURL: String = "",
    var unreadCount: Int = 0,
    var lastMessage: MessageInfo? = null,
    var draftText: String = "",
    var isPinned: Boolean = false,
    var receiveOption: ReceiveMessageOption = ReceiveMessageOption.RECEIVE,
    var markList: List<ConversationMarkType> = emptyList(),
    var groupAtInfoList: List<GroupAtInfo> = emptyList(),
    var conversationGroupList: List<String> = emptyList(),
    var orderKey: Long = 0L
)
