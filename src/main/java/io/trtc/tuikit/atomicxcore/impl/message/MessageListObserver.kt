package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.impl.common.EventObserver

/**
 * A message list's registration for message events (send progress, revoke, delete...);
 * MessageEventDispatcher applies each event to its store.
 */
internal class MessageListObserver(val store: MessageListStoreImpl) : EventObserver
