/*
 * Replaces messageListFlow outright with a finished load and sets each paging flag from the size
 * of the batch loaded in that direction. It then calls fetchReadReceiptsAndExtensions on the list
 * and reports success.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageLoadOption

/**
 * Publishes a loaded message list and its paging flags.
 */
internal class UpdateLoadStateLambda(
    private val repository: MessageListStoreImpl,
    private val messages: List<MessageInfo>,
    private val olderMessages: List<MessageInfo>,
    private val option: MessageLoadOption,
    private val newerMessages: List<MessageInfo>,
    private val completionHandler: CompletionHandler?
) {
    suspend operator fun invoke() {
        repository.messageListFlow.value = messages
        // With pageCount 20, a batch of 20 older messages sets hasOlderMessages true and a batch
        // of 7 sets it false, and newer messages work the same way.
        repository.hasOlderMessages.value = olderMessages.size >= option.pageCount
        repository.hasNewerMessages.value = newerMessages.size >= option.pageCount

        repository.fetchReadReceiptsAndExtensions(messages)
        completionHandler?.onSuccess()
    }
}
