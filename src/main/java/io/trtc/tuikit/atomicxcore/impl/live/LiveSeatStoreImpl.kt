/*
 * Keeps the seat state of one live room in sync with the room engine and turns seat API calls into
 * room engine requests. The lifecycle hooks work in order. beforeEnterRoom registers the room
 * observer and TRTC listener, afterEnterRoom seeds the seat list, and didLeaveRoom resets every
 * flow and unregisters both. syncSeatList converts engine seat records into SeatInfo and splits
 * them between this live's seats and the users of co-host linked lives. The observer objects are
 * built with this store. Device, lock, move and featured-host calls forward to the engine and
 * route results to the caller's CompletionHandler.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveCanvas
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatState
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy
import io.trtc.tuikit.atomicxcore.api.live.RegionInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SuspendStatus
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter
import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.ClearedRefPredicate
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import io.trtc.tuikit.atomicxcore.impl.device.toDeviceState
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

/**
 * Bound to one liveID, which scopes the seat layout query and decides in syncSeatList which seats
 * belong to this live.
 */
internal class LiveSeatStoreImpl(internal val liveID: String) : LiveSeatStore(), LiveStoreLifecycle {

    /**
     * Obtained from sharedInstance, so the observer and listener added in beforeEnterRoom stay
     * registered on it until didLeaveRoom removes them.
     */
    val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    val seatListFlow = MutableStateFlow<List<SeatInfo>>(emptyList())
    val canvasFlow = MutableStateFlow(LiveCanvas())
    /**
     * Not part of liveSeatState; within this file it is only reset, in didLeaveRoom.
     */
    val userCanvasMapFlow = MutableStateFlow<MutableMap<String, LiveCanvas>>(mutableMapOf())
    /**
     * Kept out of liveSeatState; syncSeatList empties it when the local user holds no seat.
     */
    val mySeatFlow = MutableStateFlow<List<SeatInfo>>(emptyList())
    val speakingUsersFlow = MutableStateFlow<List<String>>(emptyList())
    val avStatisticsFlow = MutableStateFlow<Map<String, NetworkInfo>>(emptyMap())
    val coHostLinkedInviteesFlow = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    /**
     * Holds every seat reported by the engine, including the co-host seats that seatListFlow
     * filters out.
     */
    val originLayoutSeatListFlow = MutableStateFlow<List<SeatInfo>>(emptyList())
    val logger = LogFactory.createLogger("LiveSeatStoreImpl", "file", "AtomicXCore-Live", "LiveSeatStoreImpl")
    val listenerRegistry = WeakObserverList<LiveSeatListener>()

    var liveInfo: LiveInfo? = null
    var seatFullInfo: TUIRoomDefine.SeatFullInfo? = null

    val roomObserver = LiveSeatRoomObserver(this)

    val trtcListener = LiveSeatTRTCListener(this)

    /**
     * Bundles six of the flows for callers; userCanvasMapFlow and mySeatFlow are not included.
     */
    override val liveSeatState = LiveSeatState(
        seatListFlow, canvasFlow, speakingUsersFlow, avStatisticsFlow, coHostLinkedInviteesFlow, originLayoutSeatListFlow
    )

    override fun beforeEnterRoom(roomID: String) {
        LogWriter.logWithCheck("API: beforeEnterRoom called with roomID=", roomID, logger, "message", 0)
        // Both callbacks added here are removed only in didLeaveRoom.
        roomEngine.addObserver(roomObserver)
        roomEngine.trtcCloud.addListener(trtcListener)
    }

    override fun afterEnterRoom(info: Any) {
        // Any info that is not a LiveInfo is ignored, leaving liveInfo and the seat flows
        // untouched.
        val liveInfo = info as? LiveInfo ?: return
        logger.sendLog(0, "API: afterEnterRoom called with info=$info")
        this.liveInfo = liveInfo
        // Seeds the flows with the engine's current seat list at the moment of entry.
        val seatList = roomEngine.querySeatList()
        syncSeatList(seatList)
    }

    override fun didLeaveRoom(roomID: String) {
        LogWriter.logWithCheck("API: didLeaveRoom called with roomID=", roomID, logger, "message", 0)
        // Every flow goes back to its initial value, so a later entry starts from empty state
        // instead of the old room's seats.
        seatListFlow.value = emptyList()
        canvasFlow.value = LiveCanvas()
        userCanvasMapFlow.value = mutableMapOf()
        mySeatFlow.value = emptyList()
        speakingUsersFlow.value = emptyList()
        avStatisticsFlow.value = emptyMap()
        coHostLinkedInviteesFlow.value = emptyList()
        originLayoutSeatListFlow.value = emptyList()
        // Only entries matched by ClearedRefPredicate are dropped; other listeners stay registered
        // after leaving.
        listenerRegistry.listeners.removeAll(ClearedRefPredicate)
        // Unregistering mirrors beforeEnterRoom, so engine events no longer reach this store.
        roomEngine.removeObserver(roomObserver)
        roomEngine.trtcCloud.removeListener(trtcListener)
    }

    override fun addLiveSeatEventListener(listener: LiveSeatListener?) {
        logger.sendLog(0, "API: addLiveSeatEventListener called with listener=$listener")
        listenerRegistry.addObserver(listener)
    }

    override fun removeLiveSeatEventListener(listener: LiveSeatListener?) {
        logger.sendLog(0, "API: removeLiveSeatEventListener called with listener=$listener")
        listenerRegistry.removeObserver(listener)
    }

    override fun openRemoteCamera(userID: String?, policy: DeviceControlPolicy, completion: CompletionHandler?) {
        logger.sendLog(0, "API: openRemoteCamera called with userID=$userID, policy=$policy")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // Only UNLOCK_ONLY is acted on here, and it lifts the admin video lock on the user's seat.
        if (policy == DeviceControlPolicy.UNLOCK_ONLY) {
            val seatInfo = findSeatByUserId(userID)
            if (seatInfo == null) {
                LogWriter.logWithCheck("Response: openRemoteCamera failed, user not find:", userID, logger, "message", 2)
                completion?.onFailure(TUICommonDefine.Error.FAILED.value, "user not find")
                return
            }
            // Each lock request sets both devices, so lockAudio restates the current mic lock. A
            // user whose mic is CLOSED_BY_ADMIN has allowOpenMicrophone false, so lockAudio stays
            // true and unlocking the camera does not free the mic.
            val params = TUIRoomDefine.SeatLockParams().apply {
                lockVideo = false
                lockAudio = !seatInfo.userInfo.allowOpenMicrophone
            }
            roomEngine.lockSeatByAdmin(seatInfo.index, params, CompletionHandlerAdapter(completion))
        }
    }

    override fun closeRemoteCamera(userID: String?, completion: CompletionHandler?) {
        LogWriter.logWithCheck("API: closeRemoteCamera called with userID=", userID, logger, "message", 0)
        val seatInfo = findSeatByUserId(userID)
        if (seatInfo == null) {
            LogWriter.logWithCheck("Response: closeRemoteCamera failed, user not find:", userID, logger, "message", 2)
            completion?.onFailure(TUICommonDefine.Error.FAILED.value, "user not find")
            return
        }
        // Locks video while restating the microphone's current admin lock, for the same reason as
        // in openRemoteCamera.
        val params = TUIRoomDefine.SeatLockParams().apply {
            lockAudio = !seatInfo.userInfo.allowOpenMicrophone
            lockVideo = true
        }
        roomEngine.lockSeatByAdmin(seatInfo.index, params, CompletionHandlerAdapter(completion))
    }

    override fun openRemoteMicrophone(userID: String?, policy: DeviceControlPolicy, completion: CompletionHandler?) {
        logger.sendLog(0, "API: openRemoteMicrophone called with userID=$userID, policy=$policy")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        if (policy == DeviceControlPolicy.UNLOCK_ONLY) {
            val seatInfo = findSeatByUserId(userID)
            if (seatInfo == null) {
                LogWriter.logWithCheck("Response: openRemoteMicrophone failed, user not find:", userID, logger, "message", 2)
                completion?.onFailure(TUICommonDefine.Error.FAILED.value, "user not find")
                return
            }
            // Mirror of openRemoteCamera: audio is unlocked, and lockVideo restates the camera
            // lock from allowOpenCamera.
            val params = TUIRoomDefine.SeatLockParams().apply {
                lockAudio = false
                lockVideo = !seatInfo.userInfo.allowOpenCamera
            }
            roomEngine.lockSeatByAdmin(seatInfo.index, params, CompletionHandlerAdapter(completion))
        }
    }

    override fun closeRemoteMicrophone(userID: String?, completion: CompletionHandler?) {
        LogWriter.logWithCheck("API: closeRemoteMicrophone called with userID=", userID, logger, "message", 0)
        val seatInfo = findSeatByUserId(userID)
        if (seatInfo == null) {
            LogWriter.logWithCheck("closeRemoteMicrophone failed, user not find:", userID, logger, "message", 2)
            val error = TUICommonDefine.Error.FAILED
            logger.sendLog(0, "Response: closeRemoteMicrophone onFailure with code=${error.value}, message=user not find")
            completion?.onFailure(error.value, "user not find")
            return
        }
        // Locks audio and keeps the camera's admin lock as syncSeatList last recorded it.
        val params = TUIRoomDefine.SeatLockParams().apply {
            lockAudio = true
            lockVideo = !seatInfo.userInfo.allowOpenCamera
        }
        roomEngine.lockSeatByAdmin(seatInfo.index, params, CompletionHandlerAdapter(completion))
    }

    override fun takeSeat(seatIndex: Int, completion: CompletionHandler?) {
        logger.sendLog(0, "API: takeSeat called with seatIndex=$seatIndex")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // TakeSeatCallback receives this store along with the caller's completion, rather than a
        // plain CompletionHandlerAdapter.
        roomEngine.takeSeat(seatIndex, 60, TakeSeatCallback(this, completion))
    }

    override fun leaveSeat(completion: CompletionHandler?) {
        ErrorLogWriter.logWithCheck(logger, "API: leaveSeat called", "message", 0, "API: leaveSeat called")
        roomEngine.leaveSeat(CompletionHandlerAdapter(completion))
    }

    override fun muteMicrophone() {
        ErrorLogWriter.logWithCheck(logger, "API: muteMicrophone called", "message", 0, "API: muteMicrophone called")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        roomEngine.muteLocalAudio()
    }

    override fun unmuteMicrophone(completion: CompletionHandler?) {
        ErrorLogWriter.logWithCheck(logger, "API: unmuteMicrophone called", "message", 0, "API: unmuteMicrophone called")
        roomEngine.unmuteLocalAudio(CompletionHandlerAdapter(completion))
    }

    override fun lockSeat(seatIndex: Int, completion: CompletionHandler?) {
        logger.sendLog(0, "API: lockSeat called with seatIndex=$seatIndex")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // Only lockSeat is set; the audio and video fields keep the SeatLockParams defaults.
        val params = TUIRoomDefine.SeatLockParams().apply { lockSeat = true }
        roomEngine.lockSeatByAdmin(seatIndex, params, CompletionHandlerAdapter(completion))
    }

    override fun unlockSeat(seatIndex: Int, completion: CompletionHandler?) {
        logger.sendLog(0, "API: unlockSeat called with seatIndex=$seatIndex")
        val params = TUIRoomDefine.SeatLockParams().apply { lockSeat = false }
        roomEngine.lockSeatByAdmin(seatIndex, params, CompletionHandlerAdapter(completion))
    }

    override fun kickUserOutOfSeat(userID: String?, completion: CompletionHandler?) {
        LogWriter.logWithCheck("API: kickUserOutOfSeat called with userID=", userID, logger, "message", 0)
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // The seat index argument is -1; the target is identified by userID.
        roomEngine.kickUserOffSeatByAdmin(-1, userID, CompletionHandlerAdapter(completion))
    }

    override fun moveUserToSeat(userID: String?, targetIndex: Int, policy: MoveSeatPolicy?, completion: CompletionHandler?) {
        logger.sendLog(0, "API: moveUserToSeat called with userID=$userID, targetIndex=$targetIndex, policy=$policy")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // Moving oneself goes through moveToSeat, which takes no policy, so policy is ignored in
        // that case.
        if (userID == TUIRoomEngine.getSelfInfo().userId) {
            roomEngine.moveToSeat(targetIndex, CompletionHandlerAdapter(completion))
            return
        }
        // A null policy falls back to ABORT_WHEN_OCCUPIED; each public policy maps one-to-one onto
        // the engine enum.
        val coreMoveSeatPolicy = when (policy ?: MoveSeatPolicy.ABORT_WHEN_OCCUPIED) {
            MoveSeatPolicy.ABORT_WHEN_OCCUPIED -> TUIRoomDefine.MoveSeatPolicy.ABORT_WHEN_OCCUPIED
            MoveSeatPolicy.FORCE_REPLACE -> TUIRoomDefine.MoveSeatPolicy.FORCE_REPLACE
            MoveSeatPolicy.SWAP_POSITION -> TUIRoomDefine.MoveSeatPolicy.SWAP_POSITION
        }
        roomEngine.moveUserToSeatByAdmin(userID, targetIndex, coreMoveSeatPolicy, CompletionHandlerAdapter(completion))
    }

    override fun setFeaturedHost(userID: String, completion: CompletionHandler?) {
        LogWriter.logWithCheck("API: setFeaturedHost called with userID=", userID, logger, "message", 0)
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_SEAT)
        // Both featured-host calls share callSetFeaturedHost and differ only in the set flag; only
        // this one reports metrics.
        callSetFeaturedHost(userID, true, completion)
    }

    override fun revokeFeaturedHost(userID: String, completion: CompletionHandler?) {
        LogWriter.logWithCheck("API: revokeFeaturedHost called with userID=", userID, logger, "message", 0)
        callSetFeaturedHost(userID, false, completion)
    }

    /**
     * Rebuilds all derived seat state from a full engine seat list, replacing the flows rather
     * than merging into them. An empty list empties seatListFlow, originLayoutSeatListFlow and
     * coHostLinkedInviteesFlow and clears mySeatFlow.
     */
    fun syncSeatList(seatFullList: List<TUIRoomDefine.SeatFullInfo>) {
        // The canvas is refreshed first; when the layout query yields null, the previous canvas is
        // kept.
        querySeatLayout()?.let { canvasFlow.value = it }

        // The allowOpen flags are false only when the device status is CLOSED_BY_ADMIN; the remote
        // device open/close calls read them back to rebuild lock params.
        val layoutSeatList = seatFullList.map { seatFullInfo ->
            val userInfo = SeatUserInfo(
                userID = seatFullInfo.userId,
                userName = seatFullInfo.userName,
                avatarURL = seatFullInfo.userAvatar,
                roomID = seatFullInfo.roomId,
                microphoneStatus = seatFullInfo.userMicrophoneStatus.toDeviceState(),
                allowOpenMicrophone = seatFullInfo.userMicrophoneStatus != TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN,
                cameraStatus = seatFullInfo.userCameraStatus.toDeviceState(),
                allowOpenCamera = seatFullInfo.userCameraStatus != TUIRoomDefine.DeviceStatus.CLOSED_BY_ADMIN,
                // Suspend status is derived from the camera status value
                suspendStatus = SuspendStatus.parse(seatFullInfo.userCameraStatus.value)
            )
            // Copies the seat's position, size and zorder from the engine record unchanged.
            val region = RegionInfo(
                seatFullInfo.x,
                seatFullInfo.y,
                seatFullInfo.width,
                seatFullInfo.height,
                seatFullInfo.zorder
            )
            SeatInfo().apply {
                index = seatFullInfo.seatIndex
                isLocked = seatFullInfo.isSeatLocked
                this.userInfo = userInfo
                this.region = region
                isFeaturedHost = seatFullInfo.isFeaturedHost
            }
        }
        // Seats of the lives linked by co-host carry their own room id: they stay in the layout
        // and their users are the linked hosts, while this live's seats make the seat list.
        originLayoutSeatListFlow.value = layoutSeatList
        // With liveID "A", seats with roomID "" or "A" land in seatListFlow, and a seat with
        // roomID "B" goes only to coHostLinkedInviteesFlow. originLayoutSeatListFlow keeps all
        // three.
        seatListFlow.value = layoutSeatList.filter { it.userInfo.roomID.isEmpty() || it.userInfo.roomID == liveID }
        coHostLinkedInviteesFlow.value = layoutSeatList.map { it.userInfo }.filter { it.roomID.isNotEmpty() && it.roomID != liveID }

        // Clear mySeat when the local user occupies no seat in the list
        val selfInUserInfo = seatFullList.any { it.userId == TUIRoomEngine.getSelfInfo().userId }
        // The check runs over the unfiltered list, so a self entry in a co-host seat also counts;
        // when self is present, mySeatFlow is left unchanged rather than set.
        if (!selfInUserInfo) {
            mySeatFlow.value = emptyList()
        }
    }

    /**
     * Builds a JSON request naming querySeatLayout with this liveID and sends it through the
     * experimental API. The callback only logs, and the value returned by the call is what gets
     * parsed.
     */
    fun querySeatLayout(): LiveCanvas? {
        val param = JSONObject().apply {
            put("roomId", liveID)
        }
        val jsonObject = JSONObject().apply {
            put("api", "querySeatLayout")
            put("params", param)
        }
        try {
            val result = roomEngine.callExperimentalAPI(jsonObject.toString()) { response ->
                LogWriter.logWithCheck("callExperimentalAPI querySeatLayout response: ", response, logger, "message", 0)
            }
            logger.sendLog(0, "callExperimentalAPI querySeatLayout response: $result")
            // Only a String result is parsed; any other result, or a thrown exception, yields
            // null, which syncSeatList treats as keeping the current canvas.
            if (result != null && result is String) {
                return SeatUserConverter.parseLiveCanvas(result)
            }
        } catch (e: Exception) {
            logger.sendLog(2, "callExperimentalAPI querySeatLayout failed, ${e.message}")
        }
        return null
    }

    /**
     * Sends the setFeaturedHost request and reports the outcome to completion from the response
     * callback, not from the call's return value.
     */
    fun callSetFeaturedHost(userID: String, set: Boolean, completion: CompletionHandler?) {
        val params = JSONObject().apply {
            put("userId", userID)
            put("set", set)
        }
        val jsonObject = JSONObject().apply {
            put("api", "setFeaturedHost")
            put("params", params)
        }

        try {
            roomEngine.callExperimentalAPI(jsonObject.toString()) { response ->
                logger.sendLog(0, "Response: setFeaturedHost(set=$set) response: $response")
                // A null or empty response is reported as FAILED with the message "empty
                // response".
                if (response.isNullOrEmpty()) {
                    completion?.onFailure(TUICommonDefine.Error.FAILED.value, "empty response")
                    return@callExperimentalAPI
                }
                try {
                    val json = JSONObject(response)
                    // A response without a code field counts as FAILED, so {"message":"x"} fails
                    // with message x; only a code equal to SUCCESS calls onSuccess.
                    val code = json.optInt("code", TUICommonDefine.Error.FAILED.value)
                    val message = json.optString("message", "")
                    if (code == TUICommonDefine.Error.SUCCESS.value) {
                        logger.sendLog(0, "Response: featuredHost(set=$set) onSuccess")
                        completion?.onSuccess()
                    } else {
                        logger.sendLog(2, "Response: featuredHost(set=$set) onFailure code=$code, message=$message")
                        completion?.onFailure(code, message)
                    }
                } catch (e: Exception) {
                    // Malformed JSON ends up here and fails with the parse exception's message, or
                    // an empty string when it has none.
                    logger.sendLog(2, "parse setFeaturedHost response failed, ${e.message}")
                    completion?.onFailure(TUICommonDefine.Error.FAILED.value, e.message ?: "")
                }
            }
        } catch (e: Exception) {
            // Catches a throw from callExperimentalAPI itself, separate from errors raised inside
            // the response callback.
            logger.sendLog(2, "callExperimentalAPI setFeaturedHost failed, ${e.message}")
            completion?.onFailure(TUICommonDefine.Error.FAILED.value, e.message ?: "")
        }
    }
}
