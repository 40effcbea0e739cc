package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.coroutines.flow.StateFlow

/**
 * Each list comes with its own hasMore flag, and each value sits in its own StateFlow holder.
 */
data class MessageActionState(
    val readMemberList: StateFlow<List<ConversationMember>>,
    val hasMoreReadMembers: StateFlow<Boolean>,
    val unreadMemberList: StateFlow<List<ConversationMember>>,
    val hasMoreUnreadMembers: StateFlow<Boolean>,
    val reactionUserList: StateFlow<List<ConversationMember>>,
    val hasMoreReactionUsers: StateFlow<Boolean>,
)
