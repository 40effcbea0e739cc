/*
 * Handles room-engine callbacks for a live core view. A kick-out or a room dismissal makes the
 * view leave the room. A seat change picks the local video mute image by how many seats are
 * occupied and applies the user's own seat locks to the microphone and camera. Video state changes
 * are forwarded to the seat updater. The view is held only weakly, so each callback first resolves
 * it and skips the view work once the view has been collected.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import java.lang.ref.WeakReference

internal class LiveCoreViewObserver(coreView: LiveCoreView) : TUIRoomObserver() {
    private val logger: TuikitLogger = LogFactory.createLogger("LiveCoreViewImplObserver", "file",
        "AtomicXCore-Live", "LiveCoreViewImplObserver")
    /**
     * The identity hash is taken once and logged as oid, so log lines from different observer
     * instances can be told apart.
     */
    private val hashId: Int = this.hashCode()
    /**
     * A weak reference means this observer does not keep the view reachable.
     */
    private val viewRef: WeakReference<LiveCoreView> = WeakReference(coreView)

    /**
     * A kick-out and a dismissal lead to the same exit; the room ID, reason and message are
     * ignored.
     */
    override fun onKickedOutOfRoom(roomId: String?, reason: TUIRoomDefine.KickedOutOfRoomReason?, message: String?) {
        viewRef.get()?.let { CoreViewSeatUpdater.handleRoomExit(it) }
    }

    override fun onRoomDismissed(roomId: String?, reason: TUIRoomDefine.RoomDismissedReason?) {
        viewRef.get()?.let { CoreViewSeatUpdater.handleRoomExit(it) }
    }

    override fun onSeatListChanged(
        seatList: List<TUIRoomDefine.SeatInfo?>,
        seatedList: List<TUIRoomDefine.SeatInfo?>?,
        leftList: List<TUIRoomDefine.SeatInfo?>?
    ) {
        val view = viewRef.get()
        if (view != null) {
            // A null seat, or a seat with a null or empty userId, counts as empty. For example,
            // three seats with one occupied give one visible seat, so the big image is chosen.
            val visibleSeats = seatList.filter { it?.userId.isNullOrEmpty().not() }
            // 麦上用户不超过一人时使用大占位图
            val useBigImage = visibleSeats.size <= 1

            // The engine is called only when both placeholders are set; if either is null, the
            // mute image is left untouched.
            if (view.bigPlaceholderBitmap != null && view.smallPlaceholderBitmap != null) {
                val image = if (useBigImage) view.bigPlaceholderBitmap else view.smallPlaceholderBitmap
                TUIRoomEngine.sharedInstance().setLocalVideoMuteImage(image)
            }
        }

        val selfUserId = TUIRoomEngine.getSelfInfo().userId
        val selfSeat = seatList.find { it?.userId == selfUserId }

        // When the user has no seat, microphone-muted is reset to false and the lock checks are
        // skipped. The as? cast turns a missing view or a non-mutable LiveData into a no-op.
        if (selfSeat == null) {
            (viewRef.get()?.coreState?.mediaState?.isMicrophoneMuted as? MutableLiveData<Boolean>)?.setValue(false)
            return
        }

        // Locks can only mute or stop. An unlocked seat leaves the current microphone and camera
        // state as it is.
        if (selfSeat.isAudioLocked) {
            (viewRef.get()?.coreState?.mediaState?.isMicrophoneMuted as? MutableLiveData<Boolean>)?.setValue(true)
        }
        if (selfSeat.isVideoLocked) {
            viewRef.get()?.stopCamera()
        }
    }

    override fun onUserVideoStateChanged(
        userId: String,
        streamType: TUIRoomDefine.VideoStreamType,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason?
    ) {
        // Logged before the view is checked, so callbacks that arrive after the view is collected
        // still appear in the log.
        logger.sendLog(0, "oid:$hashId, onUserVideoStateChanged:userId$userId, streamType$streamType, " +
                "hasVideo$hasVideo, reason$reason")
        viewRef.get()?.let { CoreViewSeatUpdater.handleUserVideoStateChanged(it, userId, streamType, hasVideo) }
    }
}
