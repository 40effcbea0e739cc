/*
 * Keeps audience, seat, admin and banned-user state for one live room in StateFlows and passes
 * audience moderation commands to a TUIRoomEngine. The room lifecycle drives it in order.
 * beforeEnterRoom registers a room observer. afterEnterRoom then loads the audience, banned-user
 * and admin lists. didLeaveRoom resets the seat data, drops listeners and unregisters the
 * observer. Moderation calls go straight to the engine, and the engine's answer reaches the caller
 * through CompletionHandlerAdapter or a callback object that is also given this store.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceState
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * One instance serves the room named by liveID; the engine defaults to the shared instance but can
 * be supplied by the caller.
 */
internal class LiveAudienceStoreImpl(
    val liveID: String,
    val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
) : LiveAudienceStore(), LiveStoreLifecycle {

    companion object {
        /**
         * Name of the generic engine call that fetchAdminList issues.
         */
        private const val FETCH_ADMIN_LIST_API = "getAdminList"
    }

    /**
     * Exposed through liveAudienceState as its audienceList; didLeaveRoom resets it to empty.
     */
    val seatList = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    /**
     * Exposed as audienceCount; didLeaveRoom resets it to 0.
     */
    val audienceCount = MutableStateFlow(0)
    /**
     * Exposed through liveAudienceState as messageBannedUserList.
     */
    val audienceList = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    /**
     * Replaced as a whole by each successful fetchAdminList response.
     */
    val adminList = MutableStateFlow<List<LiveUserInfo>>(emptyList())

    val logger = LogFactory.createLogger(
        "LiveAudienceStoreImpl",
        "file",
        "AtomicXCore-Live",
        "LiveAudienceStoreImpl"
    )

    /**
     * didLeaveRoom clears every listener registered here.
     */
    val listenerRegistry = WeakObserverList<LiveAudienceListener>()

    /**
     * Wraps the same flow objects, so every write to the fields above is seen by collectors of
     * this state.
     */
    override val liveAudienceState = LiveAudienceState(
        audienceList = seatList,
        audienceCount = audienceCount,
        adminList = adminList,
        messageBannedUserList = audienceList
    )

    override fun beforeEnterRoom(roomID: String) {
        logger.info("API: beforeEnterRoom called with roomID=$roomID")

        // Must come before the fetches in afterEnterRoom, and is paired with removeObserver in
        // didLeaveRoom.
        roomEngine.addObserver(roomObserver)
    }

    override fun afterEnterRoom(info: Any) {
        logger.info("API: afterEnterRoom called with info=$info")

        // The three loads run independently and none waits for another; passing a null completion
        // means no caller is told the audience result.
        fetchAudienceList(null)
        logger.info("API: getBannedUserList called")
        roomEngine.getBannedUserList(BannedUserListCallback(this))
        fetchAdminList()
    }

    override fun didLeaveRoom(roomID: String) {
        logger.info("API: didLeaveRoom called with roomID=$roomID")

        // Only the seat data and the count are reset; the admin and banned lists keep their last
        // values until the next fetch.
        seatList.value = emptyList()
        audienceCount.value = 0
        // Listeners are dropped on leave, so callers must register again after entering another
        // room.
        listenerRegistry.clear()
        roomEngine.removeObserver(roomObserver)
    }

    override fun fetchAudienceList(completion: CompletionHandler?) {
        logger.info("API: fetchAudienceList called")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)

        // The engine result and the optional completion are handed to AudienceListCallback
        // together with this store.
        roomEngine.getUserList(0, AudienceListCallback(this, completion))
    }

    override fun addLiveAudienceListener(listener: LiveAudienceListener) {
        logger.info("API: addLiveAudienceListener called with listener=$listener")
        listenerRegistry.addObserver(listener)
    }

    override fun removeLiveAudienceListener(listener: LiveAudienceListener) {
        logger.info("API: removeLiveAudienceListener called with listener=$listener")
        listenerRegistry.removeObserver(listener)
    }

    override fun kickUserOutOfRoom(userID: String?, completion: CompletionHandler?) {
        logger.info("API: kickUserOutOfRoom called with userID=$userID, completion=$completion")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)

        // A null completion is passed to the adapter as is.
        roomEngine.kickRemoteUserOutOfRoom(userID, CompletionHandlerAdapter(completion))
    }

    override fun disableSendMessage(userID: String?, isDisable: Boolean, completion: CompletionHandler?) {
        logger.info("API: disableSendingMessageByAdmin called with userID=$userID, isDisable=$isDisable, completion=$completion")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)

        // The callback receives this store, the target user and the requested flag along with the
        // completion.
        roomEngine.disableSendingMessageByAdmin(userID, isDisable, DisableSendingCallback(this, userID, completion, isDisable))
    }

    override fun setAdministrator(userID: String?, completion: CompletionHandler?) {
        logger.info("API: setAdministrator called with userID=$userID, completion=$completion")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_AUDIENCE)

        // Promotes the user to MANAGER; revokeAdministrator does the reverse by setting
        // GENERAL_USER.
        roomEngine.changeUserRole(
            userID,
            TUIRoomDefine.Role.MANAGER,
            CompletionHandlerAdapter(completion)
        )
    }

    override fun revokeAdministrator(userID: String?, completion: CompletionHandler?) {
        logger.info("API: revokeAdministrator called with userID=$userID, completion=$completion")

        roomEngine.changeUserRole(
            userID,
            TUIRoomDefine.Role.GENERAL_USER,
            CompletionHandlerAdapter(completion)
        )
    }

    // MARK: - Private Helpers

    private fun fetchAdminList() {
        logger.info("API: fetchAdminList called")
        val param = "{}"
        // Sends an empty JSON object as the argument; the reply arrives asynchronously in this
        // lambda.
        roomEngine.call(FETCH_ADMIN_LIST_API, param) { code, message, data ->
            logger.info("API: fetchAdminList onResponse.code=$code,message=$message,data=$data")
            // A nonzero code or empty data leaves adminList unchanged.
            if (code == 0) {
                if (data.isNotEmpty()) {
                    try {
                        val gson = Gson()
                        // A parameterized type token keeps the element type of the list, which
                        // Gson could not otherwise recover at runtime.
                        val type = TypeToken.getParameterized(List::class.java, TUIRoomDefine.UserInfo::class.java).type
                        val userInfoList: List<TUIRoomDefine.UserInfo> = gson.fromJson(data, type)
                        // For example, a JSON array of two user objects becomes two LiveUserInfo
                        // entries, each with its id, name and avatar copied.
                        val result = userInfoList.map { LiveUserInfo(it.userId, it.userName, it.avatarUrl) }
                        adminList.update { result }
                    } catch (exception: Exception) {
                        // Malformed data is only logged, and adminList keeps its previous value.
                        logger.error("API: fetchAdminList onResponse.error=${exception.message}")
                    }
                }
            }
        }
    }

    // MARK: - Room Observer

    private val roomObserver = LiveAudienceRoomObserver(this)

}
