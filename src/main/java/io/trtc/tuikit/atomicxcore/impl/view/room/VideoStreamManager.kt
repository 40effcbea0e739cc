/*
 * Keeps a single shared record of which remote camera and screen-share streams are bound to which
 * TUIVideoView, and drives TUIRoomEngine to start and stop them. A start that repeats an identical
 * record (same user, stream type and view hash) is ignored. A stop is carried out only when the
 * view asking for it is the one recorded. Screen share has one slot for the whole manager, while
 * camera streams are tracked per user. The cameraUsers set counts the users on the high-quality
 * stream and decides when new small views fall back to the low stream.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.view.LogFactory

private typealias EngineVideoStreamType = TUIRoomDefine.VideoStreamType

internal class VideoStreamManager {
    internal companion object {
        /**
         * Created on first access to shared; Kotlin's default lazy initialises it once across
         * threads.
         */
        private val sharedLazy = lazy { VideoStreamManager() }
        val shared: VideoStreamManager by sharedLazy
    }

    internal val logger = LogFactory.createLogger("VideoStreamManager", "file", "AtomicXCore-Room", "VideoStreamManager")

    val engine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    /**
     * Users currently on CAMERA_STREAM; users switched to the low stream are removed.
     */
    internal val cameraUsers = HashSet<String>()
    private var screenStreamInfo: VideoStreamInfo? = null
    /**
     * Holds at most one camera record per user id.
     */
    internal val streamInfos = HashMap<String, VideoStreamInfo>()

    fun startPlayScreenShare(userId: String, videoView: TUIVideoView) {
        logger.sendLog(
            0,
            "startPlayScreenShareStream,userId:$userId ,view:${videoView.hashCode()}"
        )

        if (userId.isEmpty()) {
            return
        }

        val streamType = EngineVideoStreamType.SCREEN_STREAM
        val newScreenStreamInfo = VideoStreamInfo(userId, streamType, videoView.hashCode())
        // A different user or view overwrites the slot.
        if (newScreenStreamInfo == screenStreamInfo) {
            logger.sendLog(0, "same user operation, ignore")
            return
        }

        engine.setRemoteVideoView(userId, streamType, videoView)
        engine.startPlayRemoteVideo(userId, streamType, ScreenSharePlayCallback(this))
        screenStreamInfo = newScreenStreamInfo
    }

    fun stopPlayScreenShare(userId: String, videoView: TUIVideoView, removeVideoView: Boolean) {
        logger.sendLog(0, "stopPlayScreenShareStream userId:$userId}")

        // Only the view stored in the slot can stop it; the user id is not compared with the slot.
        if (userId.isEmpty() ||
            screenStreamInfo?.viewID != videoView.hashCode()
        ) {
            return
        }

        val streamType = EngineVideoStreamType.SCREEN_STREAM
        engine.stopPlayRemoteVideo(userId, streamType)

        if (removeVideoView) {
            engine.setRemoteVideoView(userId, streamType, null)
        }

        screenStreamInfo = null
    }

    fun startPlayCamera(userId: String, videoView: TUIVideoView) {
        if (userId.isEmpty()) {
            return
        }

        // With many high-quality camera streams, small views use the low stream
        val streamType = if (cameraUsers.size >= 5 && videoView.width <= 480 * 2) {
            EngineVideoStreamType.CAMERA_STREAM_LOW
        } else {
            EngineVideoStreamType.CAMERA_STREAM
        }

        logger.sendLog(
            0,
            "startPlayCameraStream userId:$userId ,view:${videoView.hashCode()} ,streamType:$streamType"
        )

        val streamInfo = VideoStreamInfo(userId, streamType, videoView.hashCode())
        // The stream type is part of the record, so the same user and view switching quality is
        // not treated as a repeat and is bound again.
        if (streamInfo == streamInfos[userId]) {
            logger.sendLog(0, "same user operation, ignore")
            return
        }

        engine.setRemoteVideoView(userId, streamType, videoView)
        engine.startPlayRemoteVideo(userId, streamType, CameraPlayCallback(this))
        streamInfos[userId] = streamInfo
        if (streamType == EngineVideoStreamType.CAMERA_STREAM) {
            cameraUsers.add(userId)
        } else {
            cameraUsers.remove(userId)
        }
    }

    fun stopPlayCamera(userId: String, videoView: TUIVideoView, removeVideoView: Boolean) {
        logger.sendLog(0, "stopPlayCameraStream userId:$userId}")

        // Only the view that started the user's camera stream can stop it.
        if (userId.isEmpty() || streamInfos[userId]?.viewID != videoView.hashCode()) {
            return
        }

        // Both qualities are stopped and unbound, because the record's stream type is not checked
        // here.
        engine.stopPlayRemoteVideo(userId, EngineVideoStreamType.CAMERA_STREAM)
        engine.stopPlayRemoteVideo(userId, EngineVideoStreamType.CAMERA_STREAM_LOW)

        if (removeVideoView) {
            engine.setRemoteVideoView(userId, EngineVideoStreamType.CAMERA_STREAM, null)
            engine.setRemoteVideoView(userId, EngineVideoStreamType.CAMERA_STREAM_LOW, null)
        }

        cameraUsers.remove(userId)
        streamInfos.remove(userId)
    }
}
