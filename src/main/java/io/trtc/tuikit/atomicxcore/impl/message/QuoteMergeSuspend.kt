package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageQuoteInfo
import kotlinx.coroutines.flow.update

internal class QuoteMergeSuspend(
    private val repository: MessageListStoreImpl,
    private val quoteMap: Map<String, MessageQuoteInfo>,
) {
    // Rebuild the message list, replacing the quote of every message that has fresh quote info; other messages stay unchanged
    suspend fun run() {
        // update may rerun this lambda if the list changes at the same time, so it must stay free
        // of side effects.
        repository.messageListFlow.update { currentList ->
            currentList.map { msg ->
                val fullQuote = quoteMap[msg.msgID] ?: return@map msg
                // Merge the fresh quote info into the message; keep the message if merging yields nothing
                repository.withResolvedQuote(msg, fullQuote) ?: msg
            }
        }
    }
}
