/*
 * Backs the gift store for one live room: it loads the room's gift catalog into usableGifts, sends
 * gifts and forwards incoming gift messages to listeners. beforeEnterRoom attaches a GiftObserver
 * to the engine's gift manager. didLeaveRoom detaches it, clears the catalog and prunes the
 * listener registry, so incoming gifts are delivered only between those two hooks. Engine results
 * return through RefreshGiftsCallback and SendGiftCallback, which update state and complete the
 * caller's handler.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.gift.GiftCategory
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.gift.GiftState
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.ClearedRefPredicate
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONException
import org.json.JSONObject

class GiftStoreImpl(private val liveId: String) : GiftStore(), LiveStoreLifecycle {
    internal val usableGifts = MutableStateFlow<List<GiftCategory>>(emptyList())
    override val giftState = GiftState(usableGifts)
    // sendLog levels: 0 for traces, 2 for failures
    internal val logger: TuikitLogger =
        LogFactory.createLogger("GiftStoreImpl", "file", "AtomicXCore-Live", "GiftStoreImpl")
    /**
     * Shared with GiftObserver, which notifies it once for every received gift.
     */
    internal val listenerRegistry = WeakObserverList<GiftListener>()

    override fun beforeEnterRoom(roomID: String) {
        logger.sendLog(0, "API: beforeEnterRoom called with roomID=$roomID")
        giftManager.addObserver(observer)
    }

    override fun afterEnterRoom(info: Any) {
        logger.sendLog(0, "API: afterEnterRoom called with info=$info")
    }

    override fun didLeaveRoom(roomID: String) {
        logger.sendLog(0, "API: didLeaveRoom called with roomID=$roomID")
        // Empties the catalog, so a later room shows no categories from this one until
        // refreshUsableGifts runs again.
        usableGifts.update { emptyList() }
        // Only entries matching ClearedRefPredicate are removed; other listeners stay registered
        // for the next room.
        listenerRegistry.observers.removeAll(ClearedRefPredicate)
        giftManager.removeObserver(observer)
    }

    /**
     * Fetched and cast once, at construction; every call on this store uses the same manager.
     */
    private val giftManager: TUILiveGiftManager =
        TUIRoomEngine.sharedInstance().getExtension(TUICommonDefine.ExtensionType.LIVE_GIFT_MANAGER) as TUILiveGiftManager
    private val observer = GiftObserver(this)



    override fun addGiftListener(listener: GiftListener?) {
        listenerRegistry.addObserver(listener)
    }

    override fun removeGiftListener(listener: GiftListener?) {
        listenerRegistry.removeObserver(listener)
    }

    override fun refreshUsableGifts(handler: CompletionHandler?) {
        logger.sendLog(0, "API: refreshUsableGifts called with liveID=${liveId}")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_GIFT)
        // usableGifts is updated in the callback when the engine answers, not here.
        giftManager.getGiftList(liveId, RefreshGiftsCallback(this, handler))
    }

    override fun sendGift(giftID: String, count: Int, handler: CompletionHandler?) {
        logger.sendLog(0, "API: sendGift called with giftID=$giftID, count=$count")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_GIFT)
        giftManager.sendGift(liveId, giftID, count, SendGiftCallback(this, handler))
    }

    override fun setLanguage(language: String) {
        logger.sendLog(0, "setCurrentLanguage:$language")
        try {
            val json = JSONObject()
            json.put("language", language)
            val api = JSONObject()
            api.put("api", "setCurrentLanguage")
            api.put("params", json)
            // Sends {"api":"setCurrentLanguage","params":{"language":<language>}} with no
            // callback, so the outcome is never reported; only JSON-building errors are logged.
            TUIRoomEngine.sharedInstance().callExperimentalAPI(api.toString(), null)
        } catch (e: JSONException) {
            logger.sendLog(2, "setCurrentLanguage failed:${e.localizedMessage}")
        }
    }
}
