/*
 * Function object that tells a listener the transcriber stopped, forwarding the reason unchanged
 * and turning a null room or robot id into an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStoreListener

internal class RealtimeTranscriberStoppedNotifier(
    private val roomId: String?,
    private val transcriberRobotId: String?,
    private val reason: Int,
) : (AITranscriberStoreListener) -> Unit {
    override fun invoke(listener: AITranscriberStoreListener) {
        listener.onRealtimeTranscriberStopped(
            roomId ?: "",
            transcriberRobotId ?: "",
            reason
        )
    }
}
