package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.coroutines.flow.x1_2

/**
 * Each list comes with its own hasMore flag, and each value sits in its own x1_2 holder.
 */
data class MessageActionState(
    val readMemberList: x1_2<List<ConversationMember>>,
    val hasMoreReadMembers: x1_2<Boolean>,
    val unreadMemberList: x1_2<List<ConversationMember>>,
    val hasMoreUnreadMembers: x1_2<Boolean>,
    val reactionUserList: x1_2<List<ConversationMember>>,
    val hasMoreReactionUsers: x1_2<Boolean>,
)
