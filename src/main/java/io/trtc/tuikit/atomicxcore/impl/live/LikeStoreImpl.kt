/*
 * Tracks a live room's like count and like listeners through the shared room engine's gift
 * manager. beforeEnterRoom attaches a LikeMessageObserver, which writes each received total into
 * likeCountFlow and notifies listenerRegistry. LikeState wraps that same flow, so its readers see
 * each update. didLeaveRoom resets the count to zero, prunes the registry and detaches the
 * observer. sendLike goes straight to the gift manager, and SendLikeCallback hands the outcome to
 * the caller.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeState
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ClearedRefPredicate
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Like Store Implementation
 * Based on TUILiveGiftManager
 */
internal class LikeStoreImpl(private val liveID: String) : LikeStore(), LiveStoreLifecycle {
    /**
     * The cast expects the engine to return a TUILiveGiftManager for this extension type. Any
     * other type throws ClassCastException while the store is being constructed.
     */
    private val giftManager: TUILiveGiftManager =
        TUIRoomEngine.sharedInstance().getExtension(
            TUICommonDefine.ExtensionType.LIVE_GIFT_MANAGER
        ) as TUILiveGiftManager

    override val likeState: LikeState
    internal val logger: TuikitLogger =
        LogFactory.createLogger("LikeStoreImpl", "file", "AtomicXCore-Live", "LikeStoreImpl")
    internal val listenerRegistry = WeakObserverList<LikeListener>()
    internal val likeCountFlow = MutableStateFlow(0L)  // internal: accessed by LikeMessageObserver
    /**
     * A single instance per store, so the object added in beforeEnterRoom is the same one removed
     * in didLeaveRoom.
     */
    private val giftObserver = LikeMessageObserver(this)

    init {
        likeState = LikeState(likeCountFlow)
    }

    override fun beforeEnterRoom(roomID: String) {
        LogWriter.logWithCheck("API: beforeEnterRoom called with roomID=", roomID, logger, "message", 0)
        giftManager.addObserver(giftObserver)
    }

    override fun afterEnterRoom(info: Any) {
        logger.log(0, "API: afterEnterRoom called with info=$info")
    }

    override fun didLeaveRoom(roomID: String) {
        LogWriter.logWithCheck("API: didLeaveRoom called with roomID=", roomID, logger, "message", 0)
        // Resets the count so the next room starts from zero instead of showing the previous
        // room's total.
        likeCountFlow.value = 0L
        // Only entries matching ClearedRefPredicate are removed. All other listeners stay
        // registered for the next room.
        listenerRegistry.observers.removeAll(ClearedRefPredicate)
        giftManager.removeObserver(giftObserver)
    }

    override fun sendLike(count: Int, completionHandler: CompletionHandler?) {
        logger.log(0, "API: sendLike called with count=$count")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIKE)

        val callback = SendLikeCallback(store = this, completionHandler = completionHandler)
        // Likes go to the liveID given at construction, not to the roomID passed to
        // beforeEnterRoom.
        giftManager.sendLike(liveID, count, callback)
    }

    override fun addLikeListener(listener: LikeListener?) {
        logger.log(0, "API: addLikeListener called with listener=$listener")
        listenerRegistry.addObserver(listener)
    }

    override fun removeLikeListener(listener: LikeListener?) {
        logger.log(0, "API: removeLikeListener called with listener=$listener")
        listenerRegistry.removeObserver(listener)
    }
}
