/*
 * Declares the conversation-list API, with a static create factory that returns a
 * ConversationListStoreImpl bound to an optional conversation group. Loaded data is exposed
 * through the state property. Each operation method reports its outcome through a completion
 * handler, which is optional everywhere except getConversationInfo.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.conversation.ConversationListStoreImpl

abstract class ConversationListStore {

    companion object {
        @JvmStatic
        fun create(conversationGroup: String? = null): ConversationListStore {
            return ConversationListStoreImpl(conversationGroup)
        }
    }

    abstract val state: ConversationListState

    abstract fun loadConversations(
        option: ConversationLoadOption? = null,
        completion: CompletionHandler? = null
    )

    abstract fun loadMoreConversations(
        completion: CompletionHandler? = null
    )

    abstract fun getConversationInfo(
        conversationID: String,
        completion: GetConversationInfoCompletionHandler
    )

    abstract fun deleteConversation(
        conversationID: String,
        completion: CompletionHandler? = null
    )

    abstract fun clearConversationMessages(
        conversationID: String,
        completion: CompletionHandler? = null
    )

    abstract fun clearConversationUnreadCount(
        conversationID: String,
        completion: CompletionHandler? = null
    )

    abstract fun pinConversation(
        conversationID: String,
        pin: Boolean,
        completion: CompletionHandler? = null
    )

    /**
     * Applies one mark type to every ID in the list; enable selects whether it is set or cleared.
     */
    abstract fun markConversation(
        conversationIDList: List<String>,
        markType: ConversationMarkType,
        enable: Boolean,
        completion: CompletionHandler? = null
    )

    abstract fun setConversationDraft(
        conversationID: String,
        draft: String?,
        completion: CompletionHandler? = null
    )

    abstract fun setReceiveMessageOpt(
        conversationID: String,
        opt: ReceiveMessageOption,
        completion: CompletionHandler? = null
    )
}
