/*
 * Abstract sender bound to one conversation. Create builds a new MessageInputImpl for the given
 * conversation ID, and sendMessage takes a payload plus an option and a completion that both
 * default to null.
 */
package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageInputImpl

abstract class MessageInputStore {

    abstract fun sendMessage(
        payload: SendMessagePayload,
        option: SendMessageOption? = null,
        completion: CompletionHandler? = null
    )

    companion object {
        /**
         * @param conversationID Conversation ID
         * @return An instance of MessageInputStore
         */
        @JvmStatic
        fun create(conversationID: String): MessageInputStore {
            return MessageInputImpl(conversationID)
        }
    }
}
