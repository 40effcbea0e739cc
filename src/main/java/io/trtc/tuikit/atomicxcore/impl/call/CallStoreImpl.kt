/*
 * Keeps the state of a single audio or video call as StateFlows and forwards call actions to
 * TUICallEngine, wrapping each completion handler in a callback adapter. The companion's lazy
 * `instance` is the shared store, and its static helpers rewrite the participant list or reset
 * everything. Construction registers the engine event observer and the TRTC listener, starts the
 * login-user observer on the main dispatcher and re-applies the saved cellular-fallback flag.
 * `calls` and `join` refuse to run unless the self participant's status is None, and `resetState`
 * is what puts it back to None.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.ContextProvider
import com.tencent.imsdk.v2.V2TIMManager

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallDirection
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallState
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.SceneType
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.json.JSONObject

class CallStoreImpl : CallStore() {

    companion object {
        /**
         * Synchronized lazy holder, so concurrent first reads get the same store and construction
         * (with its engine registrations) runs once through this path.
         */
        val instance: CallStoreImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CallStoreImpl() }

        @JvmStatic
        fun updateParticipantStatus(store: CallStoreImpl, userId: String?, status: CallParticipantStatus) {
            // Null or empty ids are ignored, so a missing id never adds a blank participant.
            if (userId.isNullOrEmpty()) return
            val existingList = store.participantList.value
            val existing = existingList.find { it.id == userId }
            // For an unknown user the list is left untouched here; the new participant goes to
            // ParticipantProfileCallback along with the store, after an asynchronous
            // friend-profile lookup.
            if (existing == null) {
                val participant = CallParticipantInfo().apply {
                    id = userId
                    this.status = status
                }
                val userIds = mutableListOf(participant.id)
                V2TIMManager.getFriendshipManager().getFriendsInfo(
                    userIds,
                    FriendInfoCallback(ParticipantProfileCallback(store, participant))
                )
                return
            }
            // update retries on concurrent writes, and mapping into a fresh LinkedHashSet keeps
            // the order while producing a new value the flow will emit; for example [A Waiting, B
            // Waiting] with B set to Accept becomes [A Waiting, B Accept].
            store.participantList.update { current ->
                current.mapTo(LinkedHashSet()) { item ->
                    if (item.id == userId) item.copy(status = status) else item
                }
            }
        }

        @JvmStatic
        fun removeParticipant(store: CallStoreImpl, userId: String?) {
            if (userId.isNullOrEmpty()) return
            val list = store.participantList.value
            // Builds a new set without that id and keeps the order; an id not in the list gives an
            // equal set.
            store.participantList.value = LinkedHashSet(list.filter { it.id != userId })
        }

        @JvmStatic
        fun resetState(store: CallStoreImpl) {
            // Passing null drops every pending callback and message, so queued work cannot touch
            // the state after the reset.
            store.handler?.removeCallbacksAndMessages(null)
            store.handler = null
            // quitSafely lets messages already due finish, then stops the looper.
            store.handlerThread?.quitSafely()
            store.handlerThread = null
            store.callInfo.update { it.copy(endTime = 0L) }
            // Camera and microphone are closed only when DeviceStore reports them ON, so an idle
            // device is not closed again.
            if (DeviceStore.shared().deviceState.cameraStatus.value == DeviceStatus.ON) {
                DeviceStore.shared().closeLocalCamera()
            }
            if (DeviceStore.shared().deviceState.microphoneStatus.value == DeviceStatus.ON) {
                DeviceStore.shared().closeLocalMicrophone()
            }
            store.callInfo.value = CallInfo()
            // Only the status and the media flags are reset; the id and the other profile fields
            // stay, and status None lets calls and join run again.
            store.selfParticipant.update {
                it.copy(
                    status = CallParticipantStatus.None,
                    isMicrophoneOpened = false,
                    isCameraOpened = false
                )
            }
            store.participantList.value = LinkedHashSet()
            store.deviceStatusMap.value = LinkedHashMap()
            store.extraInfoMap.value = LinkedHashMap()
        }
    }

    /**
     * Offline push channel ids, filled in by setChannelIds.
     */
    internal val channelIds = ChannelIds()

    /**
     * Starts empty, with direction Unknown and zero times; resetState replaces it with a default
     * CallInfo.
     */
    internal val callInfo = MutableStateFlow(
        CallInfo("", "", "", LinkedHashSet<String>(), "", null, CallDirection.Unknown, 0L, 0L)
    )
    @JvmField internal val callIdSet = MutableStateFlow(LinkedHashSet<CallInfo>())
    /**
     * Status None means idle; calls and join check this before doing anything.
     */
    internal val selfParticipant = MutableStateFlow(
        CallParticipantInfo("", "", "", "", CallParticipantStatus.None, false, false)
    )
    /**
     * Read-only views of the mutable flows, handed out through observerState.
     */
    private val _observerState: CallState
    internal val listenerHub = WeakObserverList<CallListener>()
    internal val participantList = MutableStateFlow(LinkedHashSet<CallParticipantInfo>())
    internal val deviceStatusMap = MutableStateFlow<Map<String?, Any?>>(LinkedHashMap())
    internal val extraInfoMap = MutableStateFlow<Map<String?, Any?>>(LinkedHashMap())
    internal val context: Context?

    init {
        val callId = MutableStateFlow("")
        _observerState = CallState(
            callInfo.asStateFlow(),
            callIdSet.asStateFlow(),
            callId.asStateFlow(),
            selfParticipant.asStateFlow(),
            participantList.asStateFlow(),
            deviceStatusMap.asStateFlow(),
            extraInfoMap.asStateFlow()
        )

        val observer = CallEventObserver(this)
        val trtcListener = TrtcEventListener(this)
        // The application context is taken before the engine is used, since every engine call in
        // this class passes it.
        context = ContextProvider.getApplicationContext()
        TUICallEngine.createInstance(context).addObserver(observer)
        TUICallEngine.createInstance(context).getTRTCCloudInstance().addListener(trtcListener)

        // The coroutine scope is not stored, so this class never cancels the login observation.
        CoroutineScope(Dispatchers.Main).launch {
            LoginUserObserver(this@CallStoreImpl).observe()
        }

        // Restores the last saved fallback choice (false when it was never saved) and pushes it to
        // the engine again through setCellularFallback.
        val prefs: SharedPreferences? = ContextProvider.getApplicationContext()
            .getSharedPreferences("call_store_prefs", Context.MODE_PRIVATE)
        val enableCellularFallback = prefs?.getBoolean("callEnableSmartCellularSwitchModeKey", false) ?: false
        setCellularFallback(enableCellularFallback)
    }

    override val observerState: CallState
        get() = _observerState

    override fun calls(
        participantIds: List<String>,
        mediaType: CallMediaType,
        params: CallParams?,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.log(0, "calls, participantIds: $participantIds mediaType: $mediaType params: $params")
        DataReport.reportAtomicMetrics(AtomicMetrics.CALL)

        if (selfParticipant.value.status != CallParticipantStatus.None) {
            completionHandler?.onFailure(
                TUICallDefine.ERROR_REQUEST_REFUSED,
                "calls failed: Status: Waiting/Accept. Do not call repeatedly"
            )
            return
        }

        val selfUserId = selfParticipant.value.id
        // Drop self and duplicates, keeping the original order
        val filteredIds = participantIds.filter { it != selfUserId }.toSet().toList()

        // The filtered ids and the self id are also passed to StartCallCallback; any media type
        // other than Audio or Video is sent as Unknown.
        TUICallEngine.createInstance(context).calls(
            filteredIds,
            if (mediaType == CallMediaType.Audio) TUICallDefine.MediaType.Audio
            else if (mediaType == CallMediaType.Video) TUICallDefine.MediaType.Video
            else TUICallDefine.MediaType.Unknown,
            callParamsToCallParams(params),
            StartCallCallback(this@CallStoreImpl, completionHandler, filteredIds, mediaType, selfUserId, params)
        )
    }

    override fun accept(completionHandler: CompletionHandler?) {
        CallLogger.log(0, "accept")
        TUICallEngine.createInstance(context).accept(
            AcceptCallbackAdapter(completionHandler)
        )
    }

    override fun reject(completionHandler: CompletionHandler?) {
        CallLogger.log(0, "reject")
        TUICallEngine.createInstance(context).reject(
            RejectCallbackAdapter(completionHandler)
        )
    }

    override fun hangup(completionHandler: CompletionHandler?) {
        CallLogger.log(0, "hangup")
        TUICallEngine.createInstance(context).hangup(
            HangupCallbackAdapter(completionHandler)
        )
    }

    override fun invite(
        participantIds: List<String>,
        params: CallParams?,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.log(0, "invite, participantIds: $participantIds params: $params")
        TUICallEngine.createInstance(context).inviteUser(
            participantIds,
            callParamsToCallParams(params),
            InviteCallbackAdapter(completionHandler)
        )
    }

    override fun join(callId: String, completionHandler: CompletionHandler?) {
        CallLogger.log(0, "join, callId: $callId")

        if (selfParticipant.value.status != CallParticipantStatus.None) {
            completionHandler?.onFailure(
                TUICallDefine.ERROR_REQUEST_REFUSED,
                "join failed: Status: Waiting/Accept. Do not join repeatedly"
            )
            return
        }

        // The scene is switched to CALL before the engine join starts.
        StoreFactory.shared.switchScene(callId, SceneType.CALL)

        TUICallEngine.createInstance(context).join(
            callId,
            AcceptCallCallback(this@CallStoreImpl, completionHandler, callId)
        )
    }

    override fun queryRecentCalls(
        cursor: String,
        count: Int,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.log(0, "queryRecentCalls, cursor: $cursor count $count")
        TUICallEngine.createInstance(context).queryRecentCalls(
            null,
            CallRecordsCallback(this@CallStoreImpl, completionHandler)
        )
    }

    override fun deleteRecentCalls(
        callIdList: List<String>,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.log(0, "deleteRecentCalls, callIdList: $callIdList")
        TUICallEngine.createInstance(context)
            .deleteRecordCalls(callIdList, CallRemovalCallback(this@CallStoreImpl, completionHandler))
    }

    /**
     * Routes on the "api" field: two names are handled here, and any other name goes unchanged to
     * the TRTC cloud. Invalid JSON or an exception is only logged and nothing reaches the caller;
     * for example {"api":"enableCellularFallback","params":{"enable":true}} calls
     * setCellularFallback(true).
     */
    override fun callExperimentalAPI(jsonStr: String) {
        try {
            val json = JSONObject(jsonStr)
            val api = json.optString("api", "")
            
            when (api) {
                "enableCellularFallback" -> {
                    val params = json.optJSONObject("params")
                    // Missing params or a missing enable both give false.
                    val enable = params?.optBoolean("enable", false) ?: false
                    setCellularFallback(enable)
                }
                "setOfflinePushChannelIDs" -> {
                    val params = json.optJSONObject("params")
                    // Without a params object the channel ids are left as they are.
                    params?.let {
                        setChannelIds(it)
                    }
                }
                else -> {
                    TUICallEngine.createInstance(context).getTRTCCloudInstance().callExperimentalAPI(jsonStr)
                }
            }
        } catch (e: Exception) {
            CallLogger.log(2, "callExperimentalAPI failed: ${e.message}")
        }
    }

    /**
     * Wraps the flag in a setMultipathTransportConfig experimental call and then saves it, so the
     * next construction applies it again.
     */
    fun setCellularFallback(enable: Boolean) {
        try {
            val multipathParams = JSONObject().apply {
                put("enable", enable)
            }
            
            val jsonParams = JSONObject().apply {
                put("api", "setMultipathTransportConfig")
                put("params", multipathParams)
            }

            // A null context gives null prefs, so the value is applied but not saved.
            val prefs = context?.getSharedPreferences("call_store_prefs", Context.MODE_PRIVATE)
            TUICallEngine.createInstance(context).getTRTCCloudInstance().callExperimentalAPI(jsonParams.toString())
            // Saved only after the engine call returns; if that call throws, the catch skips the
            // save.
            prefs?.edit()?.putBoolean("callEnableSmartCellularSwitchModeKey", enable)?.apply()
            CallLogger.log(0, "enableCellularFallback success with enable=$enable")
        } catch (e: Exception) {
            CallLogger.log(2, "enableCellularFallback failed: ${e.message}")
        }
    }

    fun setChannelIds(params: JSONObject) {
        // Only keys that are present are overwritten; for example {"fcmChannelID":"x"} changes the
        // FCM id and keeps the Xiaomi and OPPO ids.
        if (params.has("xiaomiChannelID")) {
            channelIds.xiaomiChannelId = params.optString("xiaomiChannelID", "")
        }
        if (params.has("oppoChannelID")) {
            channelIds.oppoChannelId = params.optString("oppoChannelID", "")
        }
        if (params.has("fcmChannelID")) {
            channelIds.fcmChannelId = params.optString("fcmChannelID", "")
        }
    }

    /**
     * resetState removes the handler's messages, quits this thread and sets both fields to null.
     */
    internal var handlerThread: HandlerThread? = null

    internal var handler: Handler? = null

    override fun addListener(listener: CallListener) {
        // Registration goes through listenerHub, the WeakObserverList that holds the
        // CallListeners.
        listenerHub.addObserver(listener)
    }

    override fun removeListener(listener: CallListener) {
        listenerHub.removeObserver(listener)
    }
}
