/*
 * Function object that tells a listener the transcriber started, passing a null room or robot id
 * as an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStoreListener

internal class RealtimeTranscriberStartedNotifier(
    private val roomId: String?,
    private val transcriberRobotId: String?,
) : (AITranscriberStoreListener) -> Unit {
    override fun invoke(listener: AITranscriberStoreListener) {
        listener.onRealtimeTranscriberStarted(roomId ?: "", transcriberRobotId ?: "")
    }
}
