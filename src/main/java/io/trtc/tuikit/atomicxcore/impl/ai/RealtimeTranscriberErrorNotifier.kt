/*
 * Holds one transcriber error and, when the store's notify applies it to a listener, calls
 * onRealtimeTranscriberError, turning a null room, robot id or error text into an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStoreListener

internal class RealtimeTranscriberErrorNotifier(
    private val roomId: String?,
    private val transcriberRobotId: String?,
    private val errorCode: Int,
    private val errorInfo: String?,
) : (AITranscriberStoreListener) -> Unit {
    override fun invoke(listener: AITranscriberStoreListener) {
        listener.onRealtimeTranscriberError(
            roomId ?: "",
            transcriberRobotId ?: "",
            errorCode,
            errorInfo ?: ""
        )
    }
}
