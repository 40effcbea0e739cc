/*
 * Holds a view so that a launcher can run the seat updater's live-state observation as a coroutine
 * body.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView

/**
 * 在协程中执行 [CoreViewSeatUpdater.observeLiveState]。
 */
internal class LiveStateTask(private val view: LiveCoreView) {
    suspend fun run() {
        CoreViewSeatUpdater.observeLiveState(view)
    }
}
