package io.trtc.tuikit.atomicxcore.api.conversation

import kotlinx.coroutines.flow.StateFlow

/**
 * The loaded conversations (in display order), whether more can be loaded, and the total unread
 * count.
 */
data class ConversationListState(
    val conversationList: StateFlow<List<ConversationInfo>>,
    val hasMoreConversations: StateFlow<Boolean>,
    val totalUnreadCount: StateFlow<Long>
)
