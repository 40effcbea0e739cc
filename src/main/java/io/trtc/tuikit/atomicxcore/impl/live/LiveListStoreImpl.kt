/*
 * Implements the live list store as one lazily created instance that wraps the room engine and its
 * live list extension. Each public call logs, reports metrics where applicable, prepares engine
 * state such as the experimental QoS or unlimited-room switches, and then delegates to the engine
 * with a callback object that receives this store. State lives in three MutableStateFlows exposed
 * together through LiveListState, and reset returns them to their initial values. Observers
 * registered in init route engine events back into this store. Before a live is ended or left, the
 * room-leave observers are notified, and only then is the room destroyed and the engine called.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager.LiveModifyFlag
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.LiveListState
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter
import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.SceneType
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.json.JSONObject
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory

internal class LiveListStoreImpl : LiveListStore() {

    companion object {
        /**
         * Created on first access through Kotlin's lazy, which is synchronized by default, so
         * callers of instance share one store and one set of engine observers.
         */
        val instance: LiveListStoreImpl by lazy { LiveListStoreImpl() }

        // Takes the fields marked in flags from newInfo and all others from oldInfo
        fun mergeLiveInfo(
            oldInfo: LiveInfo,
            newInfo: LiveInfo,
            flags: List<LiveModifyFlag>
        ): LiveInfo {
            // The engine has a single flag for both template fields, so flags
            // [SEAT_LAYOUT_TEMPLATE_ID] replace seatTemplate and seatLayoutTemplateID together
            // while liveName stays from oldInfo.
            val templateTouched = flags.contains(LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)
            // Starting from a copy of oldInfo means fields with no flag check, such as liveID,
            // always come from oldInfo, and an empty flag list returns a copy equal to oldInfo.
            return oldInfo.copy(
                liveName = if (flags.contains(LiveModifyFlag.NAME)) newInfo.liveName else oldInfo.liveName,
                notice = if (flags.contains(LiveModifyFlag.NOTICE)) newInfo.notice else oldInfo.notice,
                isMessageDisable = if (flags.contains(LiveModifyFlag.DISABLE_MESSAGE)) newInfo.isMessageDisable else oldInfo.isMessageDisable,
                isPublicVisible = if (flags.contains(LiveModifyFlag.PUBLISH)) newInfo.isPublicVisible else oldInfo.isPublicVisible,
                seatMode = if (flags.contains(LiveModifyFlag.TAKE_SEAT_MODE)) newInfo.seatMode else oldInfo.seatMode,
                seatTemplate = if (templateTouched) newInfo.seatTemplate else oldInfo.seatTemplate,
                seatLayoutTemplateID = if (templateTouched) newInfo.seatLayoutTemplateID else oldInfo.seatLayoutTemplateID,
                coverURL = if (flags.contains(LiveModifyFlag.COVER_URL)) newInfo.coverURL else oldInfo.coverURL,
                backgroundURL = if (flags.contains(LiveModifyFlag.BACKGROUND_URL)) newInfo.backgroundURL else oldInfo.backgroundURL,
                categoryList = if (flags.contains(LiveModifyFlag.CATEGORY)) newInfo.categoryList else oldInfo.categoryList,
                activityStatus = if (flags.contains(LiveModifyFlag.ACTIVITY_STATUS)) newInfo.activityStatus else oldInfo.activityStatus,
            )
        }

        /**
         * Passed to DataReport.reportComponent by createLive and joinLive; because it is a var,
         * any change affects every later report.
         */
        var componentId = 26
    }

    val logger = LogFactory.createLogger("LiveListStoreImpl", "file", "AtomicXCore-Live", "LiveListStoreImpl")
    val listenerManager = WeakObserverList<LiveListListener>()
    /**
     * Holds RoomLeaveObservers; endLive notifies them with WillLeaveRoomNotifier and leaveLive
     * with LeaveLiveNotifier, in both cases before destroyRoom and the engine call.
     */
    val serialExecutor = WeakObserverList<RoomLeaveObserver>()

    val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()

    /**
     * Unchecked cast: if the engine returns anything other than a TUILiveListManager for
     * LIVE_LIST_MANAGER, construction throws ClassCastException.
     */
    val liveListManager: TUILiveListManager =
        roomEngine.getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as TUILiveListManager

    val liveListFlow = MutableStateFlow<List<LiveInfo>>(emptyList())
    /**
     * Nullable, yet it starts as an empty string, and reset restores the empty string rather than
     * null.
     */
    val cursorFlow = MutableStateFlow<String?>("")
    /**
     * The default current-live value uses the VideoDynamicGrid9Seats template, and reset rebuilds
     * this same default.
     */
    val liveInfoFlow = MutableStateFlow<LiveInfo>(LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats))

    val liveListState = LiveListState(
        liveListFlow,
        cursorFlow,
        liveInfoFlow
    )

    /**
     * Both observers receive this store so engine and live-list events can update its flows and
     * listeners; this runs once per instance.
     */
    init {
        roomEngine.addObserver(LiveRoomObserverImpl(this))
        liveListManager.addObserver(LiveListObserver(this))
    }

    /**
     * Builds {"api":"enableLiveQos","params":{"enable":enable}} for the experimental API. The
     * callback is null, so the result is not observed, and a JSONException is only logged at level
     * 2.
     */
    fun setLiveQosEnabled(enable: Boolean) {
        val callApiJson = JSONObject()
        val params = JSONObject()
        try {
            callApiJson.put("api", "enableLiveQos")
            params.put("enable", enable)
            callApiJson.put("params", params)
            roomEngine.callExperimentalAPI(callApiJson.toString(), null)
        } catch (e: JSONException) {
            logger.log(2, "enableLiveQos:" + e.message)
        }
    }

    override val liveState: LiveListState
        get() = liveListState

    /**
     * Clears only the local flows; no engine call is made and registered listeners and observers
     * stay in place.
     */
    override fun reset() {
        ErrorLogWriter.logWithCheck(logger, "API: reset", "message", 0, "API: reset")
        liveListFlow.value = emptyList()
        cursorFlow.value = ""
        liveInfoFlow.value = LiveInfo(seatTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats)
    }

    override fun addLiveListListener(listener: LiveListListener) {
        logger.log(0, "API: addLiveListListener called with listener=$listener")
        listenerManager.addObserver(listener)
    }

    override fun removeLiveListListener(listener: LiveListListener) {
        logger.log(0, "API: removeLiveListListener called with listener=$listener")
        listenerManager.removeObserver(listener)
    }

    override fun fetchLiveList(cursor: String?, count: Int, completion: CompletionHandler?) {
        logger.log(0, "API: fetchLiveList: cursor=$cursor, count=$count")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIST)
        // The requested cursor and completion go to FetchLiveListCallbackImpl together with this
        // store, which applies the returned page.
        liveListManager.fetchLiveList(
            cursor,
            count,
            FetchLiveListCallbackImpl(this, cursor, completion)
        )
    }

    override fun fetchLiveInfo(liveID: String, completion: LiveInfoCompletionHandler?) {
        LogWriter.logWithCheck("API: getLiveInfo: liveID = ", liveID, logger, "message", 0)
        // The engine method is getLiveInfo; its callback gets this store along with the caller's
        // completion.
        liveListManager.getLiveInfo(liveID, FetchLiveInfoCallbackImpl(this, completion))
    }

    override fun createLive(liveInfo: LiveInfo, completion: LiveInfoCompletionHandler?) {
        logger.log(0, "API: createLive: $liveInfo")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIST)
        DataReport.reportComponent(componentId)
        // The shared store switches to the new live's scene before any engine call is made.
        StoreFactory.shared
            .switchScene(liveInfo.liveID, SceneType.LIVE)

        // Unlimited-room mode is switched on only when LiveInfoConverter says the live is neither
        // audio nor karaoke; JSON errors are logged and creation continues.
        if (!LiveInfoConverter.isAudioOrKaraoke(liveInfo)) {
            // 开启无人房模式
            val callApiJson = JSONObject()
            val params = JSONObject()
            try {
                callApiJson.put("api", "enableUnlimitedRoom")
                params.put("enable", true)
                callApiJson.put("params", params)
                roomEngine.callExperimentalAPI(callApiJson.toString(), null)
            } catch (e: JSONException) {
                logger.log(2, "enableUnlimitedRoom:" + e.message)
            }
        }

        // QoS is enabled for every created live, while endLive and leaveLive disable it only for
        // non-audio, non-karaoke lives.
        setLiveQosEnabled(true)
        // toTuiLiveInfo gets null modify flags here; CreateLiveCallbackImpl receives this store to
        // update state from the engine result.
        liveListManager.startLive(
            LiveInfoConverter.toTuiLiveInfo(liveInfo, null),
            CreateLiveCallbackImpl(this, completion)
        )
    }

    override fun endLive(completion: StopLiveCompletionHandler?) {
        logger.log(0, "API: endLive: ${liveInfoFlow.value.liveID}")
        if (!LiveInfoConverter.isAudioOrKaraoke(liveInfoFlow.value)) {
            setLiveQosEnabled(false)
        }
        // The ID comes from the current flow value, so liveInfoFlow must still hold the live being
        // ended. Order is: notify observers, destroy the room in the shared store, then stop the
        // live in the engine.
        val liveId = liveInfoFlow.value.liveID
        serialExecutor.notifyObservers(WillLeaveRoomNotifier(liveId))
        StoreFactory.shared.destroyRoom(liveId)
        liveListManager.stopLive(EndLiveCallbackImpl(this, completion))
    }

    override fun joinLive(liveID: String?, completion: LiveInfoCompletionHandler?) {
        LogWriter.logWithCheck("API: joinLive: ", liveID, logger, "message", 0)
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_LIST)
        DataReport.reportComponent(componentId)
        // A null liveID becomes an empty string for the scene switch but reaches the engine's
        // joinLive unchanged.
        StoreFactory.shared
            .switchScene(liveID ?: "", SceneType.LIVE)
        // QoS is enabled before joining, whatever the live type.
        setLiveQosEnabled(true)
        liveListManager.joinLive(liveID, JoinLiveCallbackImpl(this, completion))
    }

    override fun leaveLive(completion: CompletionHandler?) {
        logger.log(0, "API: leaveLive: ${liveInfoFlow.value.liveID}")
        if (!LiveInfoConverter.isAudioOrKaraoke(liveInfoFlow.value)) {
            setLiveQosEnabled(false)
        }
        // Same order as endLive: observers are notified with the current live ID, the room is
        // destroyed, then the engine leaves the live.
        val liveId = liveInfoFlow.value.liveID
        serialExecutor.notifyObservers(LeaveLiveNotifier(liveId))
        StoreFactory.shared.destroyRoom(liveId)
        liveListManager.leaveLive(LeaveLiveCallbackImpl(this, completion))
    }

    override fun updateLiveInfo(
        liveInfo: LiveInfo,
        modifyFlagList: List<LiveInfo.ModifyFlag>,
        completion: CompletionHandler?
    ) {
        logger.log(0, "API: updateLiveInfo: $liveInfo")
        // The converter receives the caller's flag list, while the engine receives the separate
        // translated list built below.
        val tuiLiveInfo = LiveInfoConverter.toTuiLiveInfo(liveInfo, modifyFlagList)
        // Translates public flags into engine flags one by one; for example [LIVE_NAME,
        // SEAT_TEMPLATE] becomes [NAME, SEAT_LAYOUT_TEMPLATE_ID].
        val tuiModifyFlags = ArrayList<LiveModifyFlag>()
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.LIVE_NAME)) {
            tuiModifyFlags.add(LiveModifyFlag.NAME)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.NOTICE)) {
            tuiModifyFlags.add(LiveModifyFlag.NOTICE)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.IS_MESSAGE_DISABLE)) {
            tuiModifyFlags.add(LiveModifyFlag.DISABLE_MESSAGE)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.IS_PUBLIC_VISIBLE)) {
            tuiModifyFlags.add(LiveModifyFlag.PUBLISH)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.SEAT_MODE)) {
            tuiModifyFlags.add(LiveModifyFlag.TAKE_SEAT_MODE)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.COVER_URL)) {
            tuiModifyFlags.add(LiveModifyFlag.COVER_URL)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.BACKGROUND_URL)) {
            tuiModifyFlags.add(LiveModifyFlag.BACKGROUND_URL)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.CATEGORY_LIST)) {
            tuiModifyFlags.add(LiveModifyFlag.CATEGORY)
        }
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.ACTIVITY_STATUS)) {
            tuiModifyFlags.add(LiveModifyFlag.ACTIVITY_STATUS)
        }
        // Both template flags map to one engine flag, which is added only once even when both are
        // present.
        if (modifyFlagList.contains(LiveInfo.ModifyFlag.SEAT_TEMPLATE)
            || modifyFlagList.contains(LiveInfo.ModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)
        ) {
            tuiModifyFlags.add(LiveModifyFlag.SEAT_LAYOUT_TEMPLATE_ID)
        }
        // The callback keeps the caller's original public flag list, not the translated engine
        // list.
        liveListManager.setLiveInfo(
            tuiLiveInfo,
            tuiModifyFlags,
            UpdateLiveInfoCallbackImpl(this, modifyFlagList, completion)
        )
    }

    override fun startLive(liveInfo: LiveInfo, callback: LiveInfoCompletionHandler?) {
        // Pure alias: behaves exactly as createLive, including the metrics, scene switch and QoS
        // setup.
        createLive(liveInfo, callback)
    }

    override fun queryMetaData(keys: List<String>, callback: MetaDataCompletionHandler?) {
        logger.log(0, "API: queryMetaData: $keys")
        // Metadata reads go through the room engine, not the live list manager.
        roomEngine.getRoomMetadata(keys, QueryMetaDataCallbackImpl(this, callback))
    }

    override fun updateLiveMetaData(metaData: HashMap<String, String>, callback: CompletionHandler?) {
        logger.log(0, "API: updateLiveMetaData: $metaData")
        // Writes go through the engine's admin variant of the metadata setter.
        roomEngine.setRoomMetadataByAdmin(metaData, UpdateLiveMetaDataCallbackImpl(this, callback))
    }
}
