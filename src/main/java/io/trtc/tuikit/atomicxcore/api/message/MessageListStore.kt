package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageListStoreImpl
import kotlinx.coroutines.flow.SharedFlow

/**
 * MessageListStore interface (per-conversation message list)
 *
 * **Features:**
 * - History message loading (older and newer directions)
 * - Send message read receipt
 * - Message deletion
 * - Message forwarding (to a target conversation)
 */
abstract class MessageListStore {

    /** reactive state */
    abstract val state: MessageListState

    /** Message event flow */
    abstract val messageEventFlow: SharedFlow<Any>

    /**
     * Load messages
     * @param option loading options
     * @param completion callback
     */
    abstract fun loadMessages(option: MessageLoadOption? = null, completion: CompletionHandler? = null)

    /**
     * Send message read receipt
     * @param messageList message list
     * @param completion callback
     */
    abstract fun sendMessageReadReceipts(messageList: List<MessageInfo>, completion: CompletionHandler? = null)

    /**
     * Delete message
     * @param messageList message list
     * @param completion callback
     */
    abstract fun deleteMessages(messageList: List<MessageInfo>, completion: CompletionHandler? = null)

    /** Load older messages */
    abstract fun loadOlderMessages(completion: CompletionHandler? = null)

    /** Load newer messages */
    abstract fun loadNewerMessages(completion: CompletionHandler? = null)

    /**
     * Forward messages to a target conversation
     * @param messageList messages to forward
     * @param option forward options
     * @param conversationID target conversation ID
     * @param completion optional callback
     */
    abstract fun forwardMessages(
        messageList: List<MessageInfo>,
        option: ForwardMessageOption,
        conversationID: String,
        completion: CompletionHandler? = null
    )

    companion object {
        /**
         * Create a MessageListStore instance
         * @param conversationID conversation ID
         * Note: self must be a SYNC method and MUST NOT be a suspend method
         */
        @JvmStatic
        fun create(conversationID: String): MessageListStore = MessageListStoreImpl(conversationID)
    }
}
