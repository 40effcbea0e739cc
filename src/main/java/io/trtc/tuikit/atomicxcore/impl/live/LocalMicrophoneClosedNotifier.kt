/*
 * Callable that, for each LiveSeatListener it is applied to, logs the event through the seat
 * store's logger via ErrorLogWriter and then tells the listener that an admin closed the local
 * microphone.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

internal class LocalMicrophoneClosedNotifier(private val store: LiveSeatStoreImpl) : (LiveSeatListener) -> Unit {

    override operator fun invoke(listener: LiveSeatListener) {
        ErrorLogWriter.logWithCheck(
            store.logger, "Listener: onLocalMicrophoneClosedByAdmin", "message", 0,
            "Listener: onLocalMicrophoneClosedByAdmin"
        )
        listener.onLocalMicrophoneClosedByAdmin()
    }
}
