package io.trtc.tuikit.atomicxcore.impl.message

/** Keys of the data maps sent with message events through MessageEventDispatcher. */
internal object MessageEventDataKeys {
    const val MESSAGE_ID = "messageID"
    const val IS_PINNED = "isPinned"
}
