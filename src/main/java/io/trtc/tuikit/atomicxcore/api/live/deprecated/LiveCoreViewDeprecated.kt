package io.trtc.tuikit.atomicxcore.api.live.deprecated

import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveRoomStateManager

/**
 * The older live core view API for one live room: its core state and what it does when a live-info
 * request fails.
 */
class LiveCoreViewDeprecated(val liveID: String) {
    internal val coreStateProvider = LiveRoomStateManager()

    val callbackHandler = CallbackHandler()

    /** Reports failed live-info requests of the room to the log. */
    class CallbackHandler {
        private val logger = LogFactory.createLogger("LiveCoreViewDeprecated", "file", "AtomicXCore-Live", "LiveCoreViewDeprecated")

        fun onLiveInfoFailure(liveID: String) = logger.logInfo("live info request failed, liveID: $liveID")

        fun notifyFailure(liveID: String) = onLiveInfoFailure(liveID)
    }
}
