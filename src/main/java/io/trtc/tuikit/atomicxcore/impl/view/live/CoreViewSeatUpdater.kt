package io.trtc.tuikit.atomicxcore.impl.view.live

import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout

/**
 * Keeps a LiveCoreView's seat videos in step with the live: the seat layout decides which users
 * get a video view and where; the local user renders the camera, remote users are played.
 */
internal object CoreViewSeatUpdater {

    /** Follows the current live of the live list (entering, leaving). */
    suspend fun observeCoreViewState(view: LiveCoreView) {
        val liveListStore = LiveListStore.shared()
        liveListStore.liveState.currentLive.collect(LiveInfoCollector(view, liveListStore))
    }

    /** Follows the seat list of the view's live. */
    suspend fun observeLiveState(view: LiveCoreView) {
        if (view.liveID.isEmpty()) return
        val seatStore = LiveSeatStore.create(view.liveID)
        seatStore.liveSeatState.seatList.collect(SeatListCollector(seatStore, view))
    }

    /** Follows the local camera (a push view previews it before the live starts). */
    suspend fun observeMediaState(view: LiveCoreView) {
        DeviceStore.shared().deviceState.cameraStatus.collect(CameraStatusCollector(view, LiveListStore.shared()))
    }

    /** Places one video view per occupied seat, scaled from the layout canvas to the view. */
    fun updateSeatLayout(view: LiveCoreView, seatLayout: SeatLayout) {
        view.lastSeatLayout = seatLayout
        val seats = seatLayout.seatList.filterNotNull().filter { it.userInfo.userID.isNotEmpty() }
        val userIds = seats.map { it.userInfo.userID }.toSet()
        view.seatViews.keys.filter { it !in userIds }.forEach { removeSeatVideo(view, it) }
        val scale = if (seatLayout.canvas.w > 0 && view.width > 0) view.width.toFloat() / seatLayout.canvas.w else 1f
        val selfId = TUIRoomEngine.getSelfInfo().userId
        seats.forEach { seat ->
            val userId = seat.userInfo.userID
            val region = seat.region
            val params = FrameLayout.LayoutParams((region.w * scale).toInt(), (region.h * scale).toInt()).apply {
                leftMargin = (region.x * scale).toInt()
                topMargin = (region.y * scale).toInt()
            }
            val existing = view.seatViews[userId]
            if (existing != null) {
                existing.layoutParams = params
                return@forEach
            }
            val videoView = TUIVideoView(view.context)
            view.seatViews[userId] = videoView
            view.addView(videoView, params)
            if (userId == selfId) {
                TUIRoomEngine.sharedInstance().setLocalVideoView(videoView)
            } else {
                playRemote(view, userId, videoView)
            }
        }
    }

    /** A remote user's camera turning on or off starts or stops playing it on their seat. */
    fun onUserVideoStateChanged(view: LiveCoreView, userId: String, streamType: TUIRoomDefine.VideoStreamType, hasVideo: Boolean) {
        if (streamType != TUIRoomDefine.VideoStreamType.CAMERA_STREAM) return
        if (userId == TUIRoomEngine.getSelfInfo().userId) return
        val videoView = view.seatViews[userId] ?: return
        if (hasVideo) {
            playRemote(view, userId, videoView)
        } else {
            TUIRoomEngine.sharedInstance().stopPlayRemoteVideo(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM)
        }
    }

    fun handleUserVideoStateChanged(view: LiveCoreView, userId: String, streamType: TUIRoomDefine.VideoStreamType, hasVideo: Boolean) =
        onUserVideoStateChanged(view, userId, streamType, hasVideo)

    /** Leaving the room (ended, dismissed, kicked out) clears the seat videos. */
    fun handleRoomExit(view: LiveCoreView) {
        view.logger.logInfo("oid:${view.oid}, room exit liveID:${view.liveID}")
        clearSeatVideo(view)
    }

    /** Stops every remote video and removes all seat video views. */
    fun clearSeatVideo(view: LiveCoreView) {
        view.seatViews.keys.toList().forEach { removeSeatVideo(view, it) }
        view.lastSeatLayout = null
    }

    private fun playRemote(view: LiveCoreView, userId: String, videoView: TUIVideoView) {
        val engine = TUIRoomEngine.sharedInstance()
        engine.setRemoteVideoView(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM, videoView)
        engine.startPlayRemoteVideo(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM, PlayCallbackImpl(view))
    }

    private fun removeSeatVideo(view: LiveCoreView, userId: String) {
        val videoView = view.seatViews.remove(userId) ?: return
        if (userId != TUIRoomEngine.getSelfInfo().userId) {
            TUIRoomEngine.sharedInstance().stopPlayRemoteVideo(userId, TUIRoomDefine.VideoStreamType.CAMERA_STREAM)
        }
        view.removeView(videoView)
    }
}

/** Applies a seat layout to the view (see CoreViewSeatUpdater.updateSeatLayout). */
internal fun updateSeatLayout(view: LiveCoreView, seatLayout: SeatLayout) = CoreViewSeatUpdater.updateSeatLayout(view, seatLayout)
