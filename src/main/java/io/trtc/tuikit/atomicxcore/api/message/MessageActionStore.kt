/*
 * Declares the actions a caller can run on a single message. Each action reports its outcome
 * through an optional CompletionHandler that defaults to null. Instances come only from create,
 * which wraps a MessageInfo in MessageActionImpl. The member lists that the load methods fill are
 * exposed through the StateFlows in state, and each list is paired with a hasMore flag.
 */
package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.MessageActionImpl

abstract class MessageActionStore {

    abstract val state: MessageActionState

    abstract fun downloadMedia(quality: MediaQuality? = null, completion: CompletionHandler? = null)

    abstract fun addReaction(reactionID: String, completion: CompletionHandler? = null)

    abstract fun removeReaction(reactionID: String, completion: CompletionHandler? = null)

    abstract fun convertVoiceToText(language: String, completion: CompletionHandler? = null)

    abstract fun translateText(
        sourceTextList: List<String>,
        sourceLanguage: String?,
        targetLanguage: String,
        completion: CompletionHandler? = null
    )

    abstract fun setExtensions(extensions: List<MessageExtension>, completion: CompletionHandler? = null)

    abstract fun deleteExtensions(keys: List<String>? = null, completion: CompletionHandler? = null)

    abstract fun loadReadMembers(count: Int, completion: CompletionHandler? = null)

    abstract fun loadUnreadMembers(count: Int, completion: CompletionHandler? = null)

    /**
     * isRead picks whether the read or the unread member list is extended, and no count is passed
     * here.
     */
    abstract fun loadMoreMembers(isRead: Boolean, completion: CompletionHandler? = null)

    abstract fun loadReactionUsers(reactionID: String, count: Int, completion: CompletionHandler? = null)

    abstract fun loadMoreReactionUsers(completion: CompletionHandler? = null)

    /**
     * Unlike the other actions, this completion is required and is a
     * MergedMessageListCompletionHandler rather than a CompletionHandler.
     */
    abstract fun downloadMergedMessageList(
        completion: MergedMessageListCompletionHandler
    )

    abstract fun pin(isPinned: Boolean, completion: CompletionHandler? = null)

    abstract fun delete(completion: CompletionHandler? = null)

    abstract fun revoke(completion: CompletionHandler? = null)

    companion object {
        @JvmStatic
        fun create(message: MessageInfo): MessageActionStore {
            return MessageActionImpl(message)
        }
    }
}
