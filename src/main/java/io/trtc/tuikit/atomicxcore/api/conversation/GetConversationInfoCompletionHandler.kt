/*
 * Receives one lookup's result: the ConversationInfo, or an error code and text.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

interface GetConversationInfoCompletionHandler {
    fun onSuccess(conversationInfo: ConversationInfo)
    fun onFailure(code: Int, desc: String)
}
