/*
 * Deprecated callback base class for realtime transcriber start, stop, error and message events.
 * Every hook has an empty default body, so subclasses override only what they need.
 */
package io.trtc.tuikit.atomicxcore.api.ai

@Deprecated("Use transcriberState to observe state changes instead")
abstract class AITranscriberStoreListener {
    open fun onRealtimeTranscriberStarted(roomID: String, transcriberRobotID: String) {}
    open fun onRealtimeTranscriberStopped(roomID: String, transcriberRobotID: String,
                                          reason: Int) {}
    open fun onRealtimeTranscriberError(roomID: String, transcriberRobotID: String, code: Int, message: String) {}
    open fun onReceiveTranscriberMessage(roomID: String, message: TranscriberMessage) {}
}
