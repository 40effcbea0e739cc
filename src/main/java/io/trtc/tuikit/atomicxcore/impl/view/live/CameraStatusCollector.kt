/*
 * Each camera status emission builds a one-seat layout for the local user from the room engine's
 * self info, then decides whether to apply it. The layout reaches updateSeatLayout only when the
 * camera is ON, the view is a push view, no live ID is set yet, and the layout differs from
 * coreView.lastSeatLayout. In every other case the emission changes nothing.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.RegionInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.api.view.CoreViewType
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout
import kotlinx.coroutines.flow.FlowCollector

/**
 * Observes camera status so that, while no live has started yet, the push view
 * shows the local user alone on the full canvas.
 */
class CameraStatusCollector(
    private val coreView: LiveCoreView,
    private val liveListStore: LiveListStore,
) : FlowCollector<DeviceStatus> {
    override suspend fun emit(value: DeviceStatus) {
        val selfUserInfo = TUIRoomEngineImpl.getSelfInfo()
        // The layout is built on every emission, even OFF, before any check runs. Its single
        // seat's region matches the 720 by 1280 canvas, and its tag is "live_" plus the user ID,
        // so user "u1" gets "live_u1".
        val liveSeatLayout = SeatLayout(
            LiveCanvas(720, 1280, 0),
            arrayListOf(
                SeatInfo(
                    0,
                    false,
                    SeatUserInfo(
                        userID = selfUserInfo.userId,
                        userName = selfUserInfo.userName,
                        avatarURL = selfUserInfo.avatarUrl,
                        liveSeatTag = "live_${selfUserInfo.userId}",
                        isVideoAvailable = DeviceStatus.OFF,
                        isAudioAvailable = DeviceStatus.OFF,
                    ),
                    RegionInfo(0, 0, 720, 1280, 0),
                )
            )
        )
        val isCameraOpen = value == DeviceStatus.ON
        // An empty liveID on currentLive is what marks the state before any live starts. The !=
        // check skips re-applying a layout that compares equal to the last one applied.
        if (isCameraOpen
            && coreView.viewType == CoreViewType.PUSH_VIEW
            && liveListStore.liveState.currentLive.value.liveID.isEmpty()
            && liveSeatLayout != coreView.lastSeatLayout
        ) {
            coreView.logger.log(0, "oid:${coreView.oid}, onCameraStatusChanged updateSeatLayout $liveSeatLayout")
            updateSeatLayout(coreView, liveSeatLayout)
        }
    }
}
