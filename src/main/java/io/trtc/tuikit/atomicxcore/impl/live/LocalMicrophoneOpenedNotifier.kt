/*
 * Callable that, when applied to a LiveSeatListener, logs through the seat store's logger and
 * reports that an admin opened the local microphone.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

internal class LocalMicrophoneOpenedNotifier(private val store: LiveSeatStoreImpl) : (LiveSeatListener) -> Unit {
    override operator fun invoke(listener: LiveSeatListener) {
        ErrorLogWriter.logWithCheck(
            store.logger,
            "Listener: onLocalMicrophoneOpenedByAdmin with policy=UNLOCK_ONLY",
            "message",
            0,
            "Listener: onLocalMicrophoneOpenedByAdmin with policy=UNLOCK_ONLY"
        )
        // The policy is fixed at UNLOCK_ONLY, matching the logged text, so this notifier reports
        // no other policy.
        listener.onLocalMicrophoneOpenedByAdmin(DeviceControlPolicy.UNLOCK_ONLY)
    }
}
