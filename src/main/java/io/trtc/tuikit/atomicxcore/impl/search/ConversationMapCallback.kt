package io.trtc.tuikit.atomicxcore.impl.search

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the continuation with the conversations keyed by conversation ID.
 *
 * Errors resolve to an empty map instead of failing.
 */
internal class ConversationMapCallback(
    private val continuation: Continuation<Map<String, V2TIMConversation>>
) : V2TIMValueCallback<List<V2TIMConversation>> {
    override fun onSuccess(data: List<V2TIMConversation>?) {
        // Null IDs all share the "" key, and when a key repeats only the last conversation is
        // kept.
        continuation.resume(data?.associateBy { it.conversationID ?: "" } ?: emptyMap())
    }

    /**
     * The code and description are discarded, so a failure looks the same as having no
     * conversations.
     */
    override fun onError(code: Int, desc: String?) {
        continuation.resume(emptyMap())
    }
}
