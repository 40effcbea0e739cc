/*
 * Starts the core view state observation as one coroutine in the given scope, without waiting for
 * it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 将 [CoreViewStateTask] 作为协程在 [scope] 中启动。
 */
internal class CoreViewStateLauncher(private val scope: CoroutineScope, private val view: LiveCoreView) {
    /**
     * Returns at once; the task runs and is cancelled with the scope.
     */
    fun launch() {
        scope.launch { CoreViewStateTask(view).run() }
    }
}
