/*
 * Receives either the resulting message list or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.message

interface MergedMessageListCompletionHandler {
    fun onSuccess(messageList: List<MessageInfo>)
    fun onFailure(code: Int, desc: String)
}
