/*
 * Declares the operations on conversation groups: loading, creating, deleting and renaming groups,
 * and adding conversations to or removing them from a group. Each operation takes an optional
 * CompletionHandler that defaults to null, so callers can leave it out. Group data is exposed
 * through state.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.conversation.ConversationGroupStoreImpl

abstract class ConversationGroupStore {

    abstract val state: ConversationGroupState

    abstract fun loadGroups(completion: CompletionHandler? = null)

    abstract fun createGroup(
        groupName: String,
        conversationIDList: List<String>,
        completion: CompletionHandler? = null
    )

    abstract fun deleteGroup(groupName: String, completion: CompletionHandler? = null)

    abstract fun renameGroup(
        oldName: String,
        newName: String,
        completion: CompletionHandler? = null
    )

    abstract fun addConversationsToGroup(
        groupName: String,
        conversationIDList: List<String>,
        completion: CompletionHandler? = null
    )

    abstract fun deleteConversationsFromGroup(
        groupName: String,
        conversationIDList: List<String>,
        completion: CompletionHandler? = null
    )

    companion object {
        // The companion object creates this single ConversationGroupStoreImpl once, when it
        // initializes, and Java code reaches it through a static getter.
        @JvmStatic
        val shared: ConversationGroupStore = ConversationGroupStoreImpl()
    }
}
