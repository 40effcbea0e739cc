/*
 * Defines the fixed store names for chat, both as separate constants and as one set of all nine
 * for membership checks.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

/**
 * chat store 名称汇总
 */
internal object ChatHybridStores {
    const val CONTACT = "Contact"
    const val GROUP = "Group"
    const val GROUP_MEMBER = "GroupMember"
    const val CONVERSATION_GROUP = "ConversationGroup"
    const val CONVERSATION_LIST = "ConversationList"
    const val MESSAGE_ACTION = "MessageAction"
    const val MESSAGE_INPUT = "MessageInput"
    const val MESSAGE_LIST = "MessageList"
    const val SEARCH = "Search"

    /**
     * Holds each constant above once. Any name outside these nine, including one with different
     * case, is not found.
     */
    val chatStoreNames = setOf(
        CONTACT,
        GROUP,
        GROUP_MEMBER,
        CONVERSATION_GROUP,
        CONVERSATION_LIST,
        MESSAGE_ACTION,
        MESSAGE_INPUT,
        MESSAGE_LIST,
        SEARCH
    )
}
