/*
 * Keeps a live room's summary statistics, fetched from the room engine's live list manager.
 * afterEnterRoom sets inRoom and requests statistics once. Each LiveStatisticsCallback answer
 * overwrites summaryFlow, which liveSummaryState exposes, and then replaces pollingJob with a loop
 * on the Main scope. That loop re-requests on IO about every second. didLeaveRoom detaches the
 * observer, clears inRoom and cancels the job.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryData
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryState
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * LiveSummaryStore Implementation
 */
internal class LiveSummaryStoreImpl(internal val liveID: String) : LiveSummaryStore(), LiveStoreLifecycle {
    /**
     * The cast expects a TUILiveListManager for this extension type. Any other type throws when
     * the store is constructed.
     */
    internal val listManager: TUILiveListManager =
        TUIRoomEngine.sharedInstance().getExtension(
            TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER
        ) as TUILiveListManager

    override val liveSummaryState: LiveSummaryState
    internal val logger: TuikitLogger =
        LogFactory.createLogger("LiveSummaryStoreImpl", "file", "AtomicXCore-Live", "LiveSummaryStoreImpl")
    internal val summaryFlow = MutableStateFlow(LiveSummaryData())
    /**
     * Added in beforeEnterRoom and removed in didLeaveRoom.
     */
    private val observer: LiveStatisticsObserver = LiveStatisticsObserver(this)
    /**
     * Set by LiveStatisticsCallback, which cancels the previous job before storing a new one.
     */
    internal var pollingJob: Job? = null
    /**
     * True from afterEnterRoom to didLeaveRoom; a statistics answer that arrives after leaving
     * starts no refresh loop.
     */
    @Volatile
    internal var inRoom = false
    /**
     * The polling loop waits here on the Main dispatcher and switches to IO only for each request.
     */
    internal val scope = CoroutineScope(Dispatchers.Main)

    init {
        liveSummaryState = LiveSummaryState(summaryFlow)
    }

    override fun beforeEnterRoom(roomID: String) {
        LogWriter.logWithCheck("API: beforeEnterRoom called with roomID=", roomID, logger, "message", 0)
        listManager.addObserver(observer)
    }

    override fun afterEnterRoom(info: Any) {
        logger.log(0, "API: afterEnterRoom called with info=$info")
        // Set before the first request, because a successful answer starts polling only while this
        // is true.
        inRoom = true
        listManager.getLiveStatistics(
            liveID,
            LiveStatisticsCallback(this)
        )
    }

    override fun didLeaveRoom(roomID: String) {
        LogWriter.logWithCheck("API: didLeaveRoom called with roomID=", roomID, logger, "message", 0)
        listManager.removeObserver(observer)
        // Cleared before the cancel, so an answer still in flight sees false and returns without
        // launching another loop.
        inRoom = false
        pollingJob?.cancel()
        pollingJob = null
    }
}
