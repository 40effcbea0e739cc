package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.coroutines.flow.StateFlow

/**
 * Held by MessageListStore.state; each field is held separately.
 */
data class MessageListState(
    val messageList: StateFlow<List<MessageInfo>>,
    val hasOlderMessages: StateFlow<Boolean>,
    val hasNewerMessages: StateFlow<Boolean>,
    val pinnedMessageList: StateFlow<List<MessageInfo>>,
)
