/*
 * Pairs a store object with an optional dispatcher that relays its events.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher

internal data class StoreEntry(
    val store: Any,
    val dispatcher: Dispatcher? = null
)
