/*
 * Starts live-state and media-state observation as two independent coroutines in one scope.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 将 [LiveStateTask] 和 [MediaStateTask] 作为协程并发启动。
 */
internal class LiveAndMediaStateLauncher(private val scope: CoroutineScope, private val view: LiveCoreView) {
    /**
     * Both launches return at once, so the order of these two lines does not order the work of the
     * two observations.
     */
    fun launch() {
        scope.launch { LiveStateTask(view).run() }
        scope.launch { MediaStateTask(view).run() }
    }
}
