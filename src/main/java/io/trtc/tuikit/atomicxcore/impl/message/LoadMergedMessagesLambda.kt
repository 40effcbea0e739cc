package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs both processing steps for merged messages concurrently, then reports the messages.
 */
internal class LoadMergedMessagesLambda(
    private val completionHandler: MergedMessageListCompletionHandler,
    private val messages: List<MessageInfo>,
    private val payloadManager: MessageActionImpl
) {
    suspend operator fun invoke() {
        // Both steps run at once; if either throws, the other is cancelled and onSuccess is not
        // called.
        coroutineScope {
            val processing = async {
                payloadManager.fillQuoteInfos(messages)
            }
            val reactions = async {
                payloadManager.loadReactions(messages)
            }
            processing.await()
            reactions.await()
            
            // Reached only after both steps finish, whatever order they complete in.
            completionHandler.onSuccess(messages)
        }
    }
}

/** Starts the load on scope for Java callers, which cannot build the suspend block themselves. */
internal fun launchMergedMessagesLoad(scope: CoroutineScope, load: LoadMergedMessagesLambda) = scope.launch { load() }
