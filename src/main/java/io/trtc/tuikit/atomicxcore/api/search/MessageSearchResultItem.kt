package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

/**
 * MessageSearchResultItem
 *
 * Group messages belonging to the same conversation together.
 */
data class MessageSearchResultItem(

    /**
     * ID of the conversation the messages belong to.
     */
    var conversationID: String = "",

    /**
     * Display name of the conversation.
     */
    var conversationShowName: String = "",

    /**
     * Avatar URL of the conversation.
     */
    var conversationAvatarURL: String? = null,

    /**
     * Total number for all matched messages within a conversation.
     */
    var messageCount: Int = 0,

    /**
     * All matched messages in this conversation.
     */
    var messageList: List<MessageInfo> = emptyList()
)
