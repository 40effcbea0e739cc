package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import com.tencent.cloud.tuikit.engine.common.TUIVideoView
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout
import io.trtc.tuikit.atomicxcore.impl.view.live.CoreViewSeatUpdater
import io.trtc.tuikit.atomicxcore.impl.view.live.CoreViewStateLauncher
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveAndMediaStateLauncher
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveCoreViewObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The video canvas of a live room: one video view per occupied seat, placed by the seat layout
 * (scaled from the layout's canvas to this view). A push view also shows the local camera before
 * the live starts. It follows the live, seat and device state while attached.
 */
class LiveCoreView @JvmOverloads constructor(
    context: Context,
    val viewType: CoreViewType = CoreViewType.PLAY_VIEW
) : FrameLayout(context) {
    val oid: Int = System.identityHashCode(this)
    internal val logger = LogFactory.createLogger("LiveCoreView", "file", "AtomicXCore-Live", "LiveCoreView")

    var liveID: String = ""
        private set
    internal var lastSeatLayout: SeatLayout? = null
    internal var liveCoreViewImplObserver: LiveCoreViewObserver? = null
    internal var battleListenerImpl: BattleListenerImpl? = null
    internal var leaveRoomListenerImpl: LeaveRoomListenerImpl? = null
    internal var subscribeStateAfterEnterRoomJob: Job? = null
    /** Shown in place of the local video while the camera is muted: big for one seat, small for more. */
    var bigPlaceholderBitmap: Bitmap? = null
    var smallPlaceholderBitmap: Bitmap? = null
    internal var coreState: LiveCoreViewDefine.CoreState? = null

    /** Video view of each seated user, by user id. */
    internal val seatViews = LinkedHashMap<String, TUIVideoView>()
    private var scope: CoroutineScope? = null

    fun setLiveID(liveID: String) {
        this.liveID = liveID
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val viewScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        scope = viewScope
        CoreViewStateLauncher(viewScope, this).launch()
        LiveAndMediaStateLauncher(viewScope, this).launch()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope?.cancel()
        scope = null
        subscribeStateAfterEnterRoomJob?.cancel()
        subscribeStateAfterEnterRoomJob = null
        liveCoreViewImplObserver?.let { TUIRoomEngine.sharedInstance().removeObserver(it) }
        liveCoreViewImplObserver = null
        CoreViewSeatUpdater.clearSeatVideo(this)
    }

    internal fun stopCamera() = DeviceStore.shared().closeLocalCamera()

    /** Battle start and end of this room, logged; the seats follow the seat layout. */
    inner class BattleListenerImpl : BattleListener() {
        override fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {
            logger.logInfo("oid:$oid, onBattleEnded battleID:${battleInfo.battleID}, reason:$reason")
        }
    }

    /** The live ending or this user being kicked out clears the seat videos. */
    inner class LeaveRoomListenerImpl : LiveListListener() {
        override fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {
            if (liveID == this@LiveCoreView.liveID) CoreViewSeatUpdater.handleRoomExit(this@LiveCoreView)
        }

        override fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {
            if (liveID == this@LiveCoreView.liveID) CoreViewSeatUpdater.handleRoomExit(this@LiveCoreView)
        }
    }
}
