/*
 * Logs the playback progress of a remote camera stream that VideoStreamManager.startPlayCamera
 * starts, using that manager's logger. The engine calls one instance per start request.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter

internal class CameraPlayCallback(
    private val manager: VideoStreamManager,
) : TUIRoomDefine.PlayCallback {
    override fun onPlaying(userId: String) {
        LogWriter.logWithCheck("startPlayCameraStream onPlaying:userId:", userId, manager.logger, "message", 0)
    }

    override fun onLoading(userId: String) {
        LogWriter.logWithCheck("startPlayCameraStream onLoading:userId:", userId, manager.logger, "message", 0)
    }

    /**
     * Playback failures are sent through the manager's logger along with the user id, the engine
     * error and its message, and nothing else happens.
     */
    override fun onPlayError(userId: String, error: TUICommonDefine.Error, message: String) {
        manager.logger.sendLog(
            2,
            "startPlayCameraStream onPlayError:userId$userId, error$error, message$message"
        )
    }
}
