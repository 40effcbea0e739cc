package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.call.CallListener

/**
 * Listener notifier: suggest switch to cellular network.
 */
object CellularSwitchNotifier : (CallListener) -> Unit {
    /**
     * Stateless, so one shared instance serves every notification.
     */
    override fun invoke(listener: CallListener) {
        listener.onSuggestSwitchToCellular()
    }
}
