package io.trtc.tuikit.atomicxcore.impl.common

/**
 * An observer registered with MessageEventDispatcher for named message events.
 */
interface EventObserver
