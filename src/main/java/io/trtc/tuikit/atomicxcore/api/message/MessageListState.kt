package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.coroutines.flow.x1_2

/**
 * Returned by MessageListStore.getState(); each field is held separately.
 */
data class MessageListState(
    val messageList: x1_2<List<MessageInfo>>,
    val hasOlderMessages: x1_2<Boolean>,
    val hasNewerMessages: x1_2<Boolean>,
    val pinnedMessageList: x1_2<List<MessageInfo>>,
)
