/*
 * Wraps the group name list in a mutable state flow that observers can collect.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import kotlinx.coroutines.flow.MutableStateFlow

data class ConversationGroupState(
    val groupList: MutableStateFlow<List<String>>
)
