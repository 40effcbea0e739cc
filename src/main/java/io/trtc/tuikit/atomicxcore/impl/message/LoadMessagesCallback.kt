/*
 * Handles one page of messages from the IM SDK by ordering it, converting it to MessageInfo and
 * merging it into messageListFlow on a coroutine in the repository's scope. Quote information is
 * attached first, and then the list and the hasOlder/hasNewer flags are updated on the main
 * thread. The completion handler runs only after that, so onSuccess returns before the list
 * changes, and quoted messages are fetched last.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callback for a loaded page of messages; merges the page into the message list.
 */
internal class LoadMessagesCallback(
    private val option: MessageLoadOption,
    private val repository: MessageListStoreImpl,
    private val completionHandler: CompletionHandler?,
    private val append: Boolean
) : V2TIMValueCallback<List<V2TIMMessage>> {
    override fun onError(code: Int, desc: String) {
        completionHandler?.onFailure(code, desc)
    }

    override fun onSuccess(messages: List<V2TIMMessage>) {
        val sortedMessages = if (option.direction == MessageLoadDirection.OLDER) {
            // An OLDER page is reversed before conversion. A page that arrives as [c, b, a] is
            // stored as [a, b, c], and when appending it goes before the current [d, e] to give
            // [a, b, c, d, e].
            messages.reversed()
        } else {
            messages
        }
        val convertedMessages = repository.toMessageInfoList(sortedMessages)
        
        repository.scope.launch {
            val quotedMessages = repository.attachQuoteInfos(convertedMessages)
            
            withContext(Dispatchers.Main) {
                repository.messageListFlow.update { currentMessages ->
                    when {
                        // When append is false the page becomes the whole list; otherwise OLDER
                        // pages go in front and others go behind.
                        !append -> convertedMessages
                        option.direction == MessageLoadDirection.OLDER -> convertedMessages + currentMessages
                        else -> currentMessages + convertedMessages
                    }
                }
                
                repository.hasOlderMessages.value = if (option.direction == MessageLoadDirection.OLDER) {
                    // A full page means more may exist: with pageCount 20, a page of 20 sets the
                    // flag true and a page of 12 sets it false, while a NEWER load leaves it
                    // unchanged.
                    messages.size >= option.pageCount
                } else {
                    repository.hasOlderMessages.value
                }
                repository.hasNewerMessages.value = if (option.direction == MessageLoadDirection.NEWER) {
                    messages.size >= option.pageCount
                } else {
                    repository.hasNewerMessages.value
                }

                repository.fetchReadReceiptsAndExtensions(convertedMessages)
                completionHandler?.onSuccess()
            }
            
            // Runs only after the main-thread block has finished, using the quote-attached list
            // from the first step.
            repository.fetchQuotedMessages(quotedMessages)
        }
    }
}
