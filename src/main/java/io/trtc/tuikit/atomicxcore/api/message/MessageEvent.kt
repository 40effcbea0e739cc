/*
 * Sealed event hierarchy, where incoming messages arrive wrapped in OnReceiveNewMessage.
 */
package io.trtc.tuikit.atomicxcore.api.message

sealed class MessageEvent {
    data class OnReceiveNewMessage(val message: MessageInfo) : MessageEvent()
}
