package io.trtc.tuikit.atomicxcore.impl.message

/** Keys of the data maps sent with message events through MessageEventDispatcher. */
internal object MessageEventDataKeys {
    const val MESSAGE_ID = "messageID"
    const val IS_PINNED = "isPinned"
}

/** Names of the message events MessageEventDispatcher routes. */
internal object MessageEvent {
    const val MESSAGE_DELETE = "message_delete"
    const val MESSAGE_REVOKE = "message_revoke"
    const val MESSAGE_PIN = "message_pin"
}
