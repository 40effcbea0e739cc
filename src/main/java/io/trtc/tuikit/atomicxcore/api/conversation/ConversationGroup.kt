/*
 * Conversation group identifiers, each carrying a string value wrapped in underscores.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

enum class ConversationGroup(val value: String) {
    C2C("_c2c_"),
    GROUP("_group_"),
    HAS_UNREAD_COUNT("_hasUnreadCount_"),
    HAS_GROUP_AT_INFO("_hasGroupAtInfo_")
}
