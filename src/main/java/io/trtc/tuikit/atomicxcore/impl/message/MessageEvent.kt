package io.trtc.tuikit.atomicxcore.impl.message

/** Names of the message events MessageEventDispatcher routes to the open message lists. */
internal object MessageEvent {
    const val MESSAGE_DELETE = "message_delete"
    const val MESSAGE_REVOKE = "message_revoke"
    const val MESSAGE_PIN = "message_pin"
}
