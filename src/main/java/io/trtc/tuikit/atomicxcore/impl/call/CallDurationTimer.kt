package io.trtc.tuikit.atomicxcore.impl.call

import kotlinx.coroutines.flow.update

/**
 * Runnable that increments the call duration by 1 second every second.
 */
class CallDurationTimer(private val store: CallStoreImpl) : Runnable {
    override fun run() {
        store.callInfo.update { it.copy(duration = it.duration + 1) }
        // Reschedules itself each tick; with a null handler it stops after this increment.
        store.handler?.postDelayed(this, 1000)
    }
}
