/*
 * Manages host-to-host connections for the live room given by liveID. Each public call is logged
 * and may change local state first, then is forwarded to the engine's connection or live list
 * manager, and its result goes to the optional completion through LiveStoreError. State is held in
 * MutableStateFlows gathered into one CoHostState for observers. beforeEnterRoom registers
 * connectionObserver with the connection manager so engine events can reach this store.
 * didLeaveRoom removes that observer, resets every flow to its initial value and drops all
 * listeners, so each room visit is bracketed by those two calls.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import android.util.Log
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.CoHostState
import io.trtc.tuikit.atomicxcore.api.live.CoHostStatus
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * liveID is this store's own room; getCoHostCandidates uses it to leave that room out of the
 * candidate list.
 */
class CoHostStoreImpl(private val liveID: String) : CoHostStore(), LiveStoreLifecycle {
    /**
     * connectionManager and listManager below are both taken from this engine instance.
     */
    internal val roomEngine = TUIRoomEngine.sharedInstance()

    /**
     * Starts as DISCONNECTED; in this class it is only ever set back to DISCONNECTED, by
     * didLeaveRoom.
     */
    internal val connectionStatus = MutableStateFlow(CoHostStatus.DISCONNECTED)
    /**
     * Emptied by exitHostConnection before the disconnect request is sent, and by didLeaveRoom.
     */
    internal val connectedUsers = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    internal val candidates = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    /**
     * Not part of coHostState; this class only resets it to an empty string in didLeaveRoom.
     */
    internal val currentHostLiveID = MutableStateFlow("")
    /**
     * Holds the outgoing requests this host has sent, each identified only by liveID; it is
     * exposed as invitees.
     */
    internal val pendingConnections = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    /**
     * Exposed as applicant; accept and reject both clear it before the engine call, and it stays
     * cleared if that call fails.
     */
    internal val hostInvitation = MutableStateFlow<SeatUserInfo?>(null)
    /**
     * Null means no further candidate page is known; getCoHostCandidates sets it from each result.
     */
    internal val candidatesCursor = MutableStateFlow<String?>(null)

    private val logger: TuikitLogger = LogFactory.createLogger(
        "CoHostStoreImpl",
        "file",
        "AtomicXCore-Live",
        "CoHostStoreImpl"
    )

    /**
     * Maps the fields to CoHostState's names: pendingConnections becomes invitees and
     * hostInvitation becomes applicant, while currentHostLiveID is left out.
     */
    private val state = CoHostState(
        coHostStatus = connectionStatus,
        connected = connectedUsers,
        invitees = pendingConnections,
        applicant = hostInvitation,
        candidatesCursor = candidatesCursor,
        candidates = candidates
    )

    /**
     * Cleared in didLeaveRoom, so callers must add their listeners again for the next room.
     */
    internal val listeners = WeakObserverList<CoHostListener>()

    override val coHostState: CoHostState = state

    private val connectionManager = roomEngine.liveConnectionManager
    /**
     * Number of rooms requested per candidate page; the page shown may hold fewer once this
     * store's own room is filtered out.
     */
    private val pageSize = 20
    private val listManager = roomEngine.getExtension(TUICommonDefine.ExtensionType.LIVE_LIST_MANAGER) as TUILiveListManager

    override fun addCoHostListener(listener: CoHostListener?) {
        logger.sendLog("API: addCoHostListener called with listener=$listener")
        listeners.addObserver(listener)
    }

    override fun removeCoHostListener(listener: CoHostListener?) {
        logger.sendLog("API: removeCoHostListener called with listener=$listener")
        listeners.removeObserver(listener)
    }

    /**
     * An empty cursor starts from the first page; otherwise pass the candidatesCursor value from
     * the previous call.
     */
    override fun getCoHostCandidates(cursor: String, completion: CompletionHandler?) {
        logger.sendLog("API: getCoHostCandidates: cursor=$cursor, count=$pageSize")
        listManager.fetchLiveList(cursor, pageSize, object : TUILiveListManager.FetchLiveListCallback {
            override fun onSuccess(result: TUILiveListManager.LiveListResult) {
                // Each room becomes a SeatUserInfo built from its owner, keeping the room's cover
                // URL and name in metaData and always allowing the microphone.
                val users = result.liveInfoList.map(LiveInfoConverter::toLiveInfo).map { liveInfo ->
                    SeatUserInfo(
                        userName = liveInfo.liveOwner.userName,
                        userID = liveInfo.liveOwner.userID,
                        avatarURL = liveInfo.liveOwner.avatarURL,
                        allowOpenMicrophone = true,
                        metaData = mapOf(
                            "backgroundUrl" to liveInfo.coverURL,
                            "title" to liveInfo.liveName
                        ),
                        liveID = liveInfo.liveID
                    )
                }
                val filteredUsers = users.filter { it.liveID != liveID }

                val nextCursor = result.cursor
                // Example: a result cursor of "" or "0" means the list is exhausted, so
                // candidatesCursor becomes null; any other string is kept for the next call.
                val hasMoreValue = nextCursor.isNotEmpty() && nextCursor != "0"

                // The first page replaces the list, later pages are appended
                if (cursor == "") {
                    candidates.value = filteredUsers
                } else {
                    val currentList = candidates.value.toMutableList()
                    currentList.addAll(filteredUsers)
                    candidates.value = currentList
                }
                // The caller passes this cursor back in to fetch the next page; null when none is left.
                candidatesCursor.value = if (hasMoreValue) nextCursor else null
                completion?.onSuccess()
            }

            // On failure, candidates and candidatesCursor keep their previous values.
            override fun onError(error: TUICommonDefine.Error, message: String) {
                LiveStoreError.handleCallbackError(
                    module = "CoHost",
                    action = "getCoHostCandidates",
                    error = error,
                    message = message,
                    completion = completion
                )
            }
        })
    }

    /**
     * A null targetHostLiveID is stored as an empty liveID in the pending list, but it is still
     * passed to the engine as a one-element list holding null.
     */
    override fun requestHostConnection(targetHostLiveID: String?, layoutTemplate: CoHostLayoutTemplate, timeout: Int, extraInfo: String?, completion: CompletionHandler?) {
        logger.sendLog("API: requestHostConnection called with targetHostLiveID=$targetHostLiveID, layoutTemplate=$layoutTemplate, timeout=$timeout, extraInfo=$extraInfo, completion=$completion")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_HOST)
        val pendingConnection = SeatUserInfo(
            liveID = targetHostLiveID ?: ""
        )
        // Added to the pending list before the request is sent, so observers see it right away.
        // The error path removes it again.
        pendingConnections.value = pendingConnections.value + pendingConnection

        // Sent before the request on every call; a failure here is only logged and does not stop
        // the request.
        setCoHostLayoutTemplateId(layoutTemplate)

        connectionManager.requestConnection(listOf(targetHostLiveID), timeout, extraInfo, object : TUILiveConnectionManager.OnConnectionRequestCallback {
            override fun onSuccess(result: TUILiveConnectionManager.ConnectionResult) {
                // Success leaves the pending entry in place; in this class only
                // cancelHostConnection and didLeaveRoom remove it after that.
                LiveStoreError.handleCallbackSuccess("CoHost", "requestHostConnection", mapOf(
                    "requestId" to result.requestId, 
                    "user" to targetHostLiveID
                ), completion)
            }

            override fun onError(user: TUILiveConnectionManager.ConnectionUser, error: TUICommonDefine.Error, message: String) {
                // Removal is by identity, so only the entry this call added is removed. Example:
                // if two requests go to the same liveID and one fails, the other entry stays
                // pending.
                pendingConnections.update { list -> list.filterNot { it === pendingConnection } }
                LiveStoreError.handleCallbackError("CoHost", "requestHostConnection", error, message, completion)
            }
        })
    }

    override fun acceptHostConnection(fromHostLiveID: String?, completion: CompletionHandler?) {
        logger.sendLog("API: acceptHostConnection called with fromHostLiveID=$fromHostLiveID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_HOST)
        hostInvitation.value = null
        connectionManager.acceptConnection(fromHostLiveID, object : TUILiveConnectionManager.OnConnectionCallback {
            override fun onSuccess(result: TUILiveConnectionManager.ConnectionResult) {
                logger.sendLog("accept connection onSuccess: requestId=${result.requestId}")
                LiveStoreError.handleCallbackSuccess("CoHost", "acceptHostConnection", mapOf(
                    "requestId" to result.requestId
                ), completion)
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                LiveStoreError.handleCallbackError("CoHost", "acceptHostConnection", error, message, completion)
            }
        })
    }

    override fun rejectHostConnection(fromHostLiveID: String?, completion: CompletionHandler?) {
        logger.sendLog("API: rejectHostConnection called with fromHostLiveID=$fromHostLiveID")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_CO_HOST)
        hostInvitation.value = null
        connectionManager.rejectConnection(fromHostLiveID, object : TUILiveConnectionManager.OnConnectionCallback {
            override fun onSuccess(result: TUILiveConnectionManager.ConnectionResult) {
                LiveStoreError.handleCallbackSuccess("CoHost", "rejectHostConnection", mapOf(
                    "requestId" to result.requestId
                ), completion)
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                LiveStoreError.handleCallbackError("CoHost", "rejectHostConnection", error, message, completion)
            }
        })
    }

    override fun exitHostConnection(completion: CompletionHandler?) {
        logger.sendLog("API: exitHostConnection called")
        // Emptied at once and not restored if the disconnect fails; connectionStatus is not
        // touched here.
        connectedUsers.value = emptyList()
        connectionManager.disconnect(object : TUILiveConnectionManager.OnConnectionCallback {
            override fun onSuccess(result: TUILiveConnectionManager.ConnectionResult) {
                LiveStoreError.handleCallbackSuccess("CoHost", "exitHostConnection", mapOf(
                    "requestId" to result.requestId
                ), completion)
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                LiveStoreError.handleCallbackError("CoHost", "exitHostConnection", error, message, completion)
            }
        })
    }

    override fun cancelHostConnection(toHostLiveID: String?, completion: CompletionHandler?) {
        logger.sendLog("API: cancelHostConnection called with toHostLiveID=$toHostLiveID")
        // Drops every pending entry with that liveID before the cancel is sent, and they are not
        // restored if it fails. The local val shadows the property, hence this. on the next line.
        val pendingConnections = pendingConnections.value.filter { it.liveID != toHostLiveID }
        this.pendingConnections.value = pendingConnections
        connectionManager.cancelConnectionRequest(listOf(toHostLiveID), object : TUILiveConnectionManager.OnConnectionCallback {
            override fun onSuccess(result: TUILiveConnectionManager.ConnectionResult) {
                LiveStoreError.handleCallbackSuccess("CoHost", "cancelHostConnection", mapOf(
                    "requestId" to result.requestId
                ), completion)
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                LiveStoreError.handleCallbackError("CoHost", "cancelHostConnection", error, message, completion)
            }
        })
    }

    /**
     * The liveID parameter shadows the store's own liveID and names the remote host's room; no
     * local state changes here.
     */
    override fun muteRemoteHostAudio(liveID: String, isMuted: Boolean, completion: CompletionHandler?) {
        logger.sendLog("API: muteRemoteHostAudio called with liveID=$liveID, isMuted=$isMuted")
        roomEngine.liveConnectionManager.muteConnection(liveID, isMuted, object : TUILiveConnectionManager.OnConnectionCallback {
            override fun onSuccess(result: TUILiveConnectionManager.ConnectionResult) {
                LiveStoreError.handleCallbackSuccess("CoHost", "muteRemoteHostAudio", mapOf(
                    "requestId" to result.requestId
                ), completion)
            }

            override fun onError(error: TUICommonDefine.Error, message: String) {
                LiveStoreError.handleCallbackError("CoHost", "muteRemoteHostAudio", error, message, completion)
            }
        })
    }

    /**
     * Must run before engine events are expected; the same connectionObserver instance is later
     * removed in didLeaveRoom.
     */
    override fun beforeEnterRoom(roomID: String) {
        logger.sendLog("API: beforeEnterRoom called with roomID=$roomID")
        connectionManager.addObserver(connectionObserver)
    }

    /**
     * Only logs; nothing here depends on info.
     */
    override fun afterEnterRoom(info: Any) {
        logger.sendLog("API: afterEnterRoom called with info=$info")
    }

    override fun didLeaveRoom(roomID: String) {
        logger.sendLog("API: didLeaveRoom called with roomID=$roomID")
        // Each flow returns to its initial value, so the next room starts from empty state.
        connectionStatus.update { CoHostStatus.DISCONNECTED }
        connectedUsers.update { emptyList() }
        candidates.update { emptyList() }
        currentHostLiveID.update { "" }
        pendingConnections.update { emptyList() }
        hostInvitation.update { null }
        candidatesCursor.update { null }

        // Both the listeners and the engine observer are dropped, so nothing from the old room
        // reaches old callers.
        listeners.clear()
        connectionManager.removeObserver(connectionObserver)
    }

    /**
     * Built once per store and handed this store; keeping one instance lets removeObserver match
     * the object that addObserver registered.
     */
    private val connectionObserver = CoHostConnectionObserver(this)

    /**
     * Asks the engine through callExperimentalAPI to use the given template. Example: a template
     * whose value is 1 yields {"api":"setCoHostLayoutTemplateId","params":{"templateId":1}}. The
     * response is only logged.
     */
    private fun setCoHostLayoutTemplateId(layoutTemplate: CoHostLayoutTemplate) {
        try {
            val params = JSONObject().apply {
                put("templateId", layoutTemplate.value)
            }
            val apiJson = JSONObject().apply {
                put("api", "setCoHostLayoutTemplateId")
                put("params", params)
            }
            roomEngine.callExperimentalAPI(apiJson.toString()) { result ->
                Log.e("CoHostStoreImpl", "setCoHostLayoutTemplateID:[onResponse:[result:$result]]")
            }
        } catch (e: Exception) {
            // Any exception while building or sending the JSON is logged and swallowed, so
            // requestHostConnection still goes on.
            Log.e("CoHostStoreImpl", "${hashCode()} setCoHostLayoutTemplateID:[Exception]")
        }
    }

}
