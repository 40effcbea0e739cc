/*
 * Logs the playback progress of a remote screen-share stream that
 * VideoStreamManager.startPlayScreenShare starts, using that manager's logger. The engine gets a
 * new instance for each start request.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter

internal class ScreenSharePlayCallback(
    private val manager: VideoStreamManager,
) : TUIRoomDefine.PlayCallback {
    override fun onPlaying(userId: String) {
        LogWriter.logWithCheck("startPlayScreenShareStream onPlaying:userId:", userId, manager.logger, "message", 0)
    }

    override fun onLoading(userId: String) {
        LogWriter.logWithCheck("startPlayScreenShareStream onLoading:userId:", userId, manager.logger, "message", 0)
    }

    /**
     * Playback failures are sent through the manager's logger with the user id, the error and its
     * message, and nothing else happens.
     */
    override fun onPlayError(userId: String, error: TUICommonDefine.Error, message: String) {
        manager.logger.sendLog(
            2,
            "startPlayScreenShareStream onPlayError:userId$userId, error$error, message$message"
        )
    }
}
