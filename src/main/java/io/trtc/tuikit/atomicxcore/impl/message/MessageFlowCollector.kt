package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.message.MessageInfo

/**
 * Receives messages from this store's [eventChannel] and inserts each one
 * into the store's message list.
 */
internal suspend fun MessageListStoreImpl.collectMessageEvents() {
    // Inserts messages in arrival order. The loop ends only when eventChannel is closed.
    for (msgInfo in eventChannel) {
        (msgInfo as? MessageInfo)?.let { insertMessageSuspend(it) }
    }
}
