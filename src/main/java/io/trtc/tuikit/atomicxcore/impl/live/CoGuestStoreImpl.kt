/*
 * Keeps the co-guest state of one live room: seated users, invitees, applicants and candidates,
 * held as state flows and published as CoGuestState. Engine request handles are kept in maps keyed
 * by user ID so that later cancel and answer calls can find them. beforeEnterRoom registers the
 * room observer, afterEnterRoom pulls pending applications, and didLeaveRoom unregisters and
 * clears everything. Engine results come back through small callback and action objects that get
 * this store. The companion helpers and public fields let them update the state.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.CoGuestState
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Audience members joining the seats of a live room. A guest applies for a seat (or answers a
 * host's invitation); a host invites guests (or answers their applications). The state holds the
 * connected seat users, the invited users, the applicants and the candidates; guest and host
 * listeners hear of each step.
 */
class CoGuestStoreImpl(val liveID: String) : CoGuestStore(), LiveStoreLifecycle {
    val logger = LogFactory.createLogger("CoGuestStoreImpl", "file", "AtomicXCore-Live", "CoGuestStoreImpl")
    private val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    /**
     * Registered with the engine in beforeEnterRoom and removed in didLeaveRoom.
     */
    private val roomObserver = RoomEventObserver(this)

    /**
     * Starts as the live ID and is replaced by the room ID given to beforeEnterRoom.
     */
    var roomID: String = liveID

    val guestListeners = WeakObserverList<GuestListener>()
    /**
     * Alias of guestListeners, returning the same list object.
     */
    val guestListenerManager get() = guestListeners
    val hostListeners = WeakObserverList<HostListener>()
    /**
     * Alias of hostListeners.
     */
    val listenerManager get() = hostListeners

    /** Seated users (connected co-guests). */
    val _seatList = MutableStateFlow<List<SeatUserInfo>>(emptyList())
    /** Users who applied for a seat, in arrival order. */
    val _applicants = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    /**
     * Alias of _applicants.
     */
    val requestListFlow get() = _applicants
    private val invitees = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    private val candidates = MutableStateFlow<List<LiveUserInfo>>(emptyList())

    /** Pending seat applications by applicant user id. */
    val requestMap = HashMap<String, TUIRoomDefine.Request>()
    /**
     * Alias of requestMap.
     */
    val requestCache get() = requestMap
    /** Pending seat invitations this host sent, by invitee user id. */
    private val invitationMap = HashMap<String, TUIRoomDefine.Request>()
    /** This guest's own pending application, and the host invitation it received. */
    var applicationRequest: TUIRoomDefine.Request? = null
    /**
     * Only cleared in this class, after answering an invitation or leaving the room.
     */
    var hostInvitation: TUIRoomDefine.Request? = null
    /** Users whose microphone audio is on. */
    val userVoiceMap = HashSet<String>()

    /**
     * The argument order is seat users, invitees, applicants, candidates.
     */
    override val coGuestState = CoGuestState(_seatList, invitees, _applicants, candidates)

    override fun applyForSeat(seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?) {
        logger.logInfo("API: applyForSeat seatIndex=$seatIndex, timeout=$timeout")
        // The request handle is kept right away, so cancelApplication can use it before the engine
        // answers.
        applicationRequest = roomEngine.takeSeat(seatIndex, timeout, ApplyRequestCallback(this, completion))
    }

    override fun cancelApplication(completion: CompletionHandler?) {
        // With no pending application, the call fails with FAILED and the engine is not called.
        val request = applicationRequest ?: return fail(completion, "No pending application")
        roomEngine.cancelRequest(request.requestId, CompletionHandlerAdapter(completion, CancelApplicationSuccessAction(this)))
    }

    /**
     * A null inviterID accepts whichever invitation is pending.
     */
    override fun acceptInvitation(inviterID: String?, completion: CompletionHandler?) = answerInvitation(inviterID, true, completion)

    override fun rejectInvitation(inviterID: String?, completion: CompletionHandler?) = answerInvitation(inviterID, false, completion)

    override fun inviteToSeat(inviteeID: String?, seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?) {
        // A null or empty ID fails at once with FAILED.
        if (inviteeID.isNullOrEmpty()) return fail(completion, "inviteeID is empty")
        logger.logInfo("API: inviteToSeat inviteeID=$inviteeID, seatIndex=$seatIndex")
        val request = roomEngine.takeUserOnSeatByAdmin(seatIndex, inviteeID, timeout, InviteToSeatCallbackImpl(this, completion))
        // The handle is kept before the engine answers, so the invitation can be cancelled while
        // it is pending.
        invitationMap[inviteeID] = request
        // Removing the user before appending keeps one entry per invitee and moves a re-invited
        // user to the end: [a, b] with a invited again gives [b, a].
        invitees.value = invitees.value.filter { it.userID != inviteeID } + LiveUserInfo(inviteeID)
    }

    override fun cancelInvitation(inviteeID: String?, completion: CompletionHandler?) {
        // A null or unknown ID finds no handle and fails with FAILED without calling the engine.
        val request = invitationMap[inviteeID] ?: return fail(completion, "No invitation sent to $inviteeID")
        roomEngine.cancelRequest(request.requestId, CompletionHandlerAdapter(completion, CancelInvitationSuccessAction(this, request.requestId)))
    }

    override fun acceptApplication(userID: String?, completion: CompletionHandler?) = answerApplication(userID, true, completion)

    override fun rejectApplication(userID: String?, completion: CompletionHandler?) = answerApplication(userID, false, completion)

    override fun disconnect(completion: CompletionHandler?) {
        // Only asks the engine to leave the seat; the seat list changes when the seat update
        // arrives.
        roomEngine.leaveSeat(CompletionHandlerAdapter(completion))
    }

    override fun addGuestListener(listener: GuestListener?) = guestListeners.addObserver(listener)

    override fun removeGuestListener(listener: GuestListener?) = guestListeners.removeObserver(listener)

    override fun addHostListener(listener: HostListener?) = hostListeners.addObserver(listener)

    override fun removeHostListener(listener: HostListener?) = hostListeners.removeObserver(listener)

    override fun beforeEnterRoom(roomID: String) {
        this.roomID = roomID
        // The observer is added before the room is entered, so early seat and request events are
        // not missed.
        roomEngine.addObserver(roomObserver)
    }

    override fun afterEnterRoom(info: Any) {
        // Applications that arrived before this store was listening.
        roomEngine.getSeatApplicationList(RequestListCallbackImpl(this))
    }

    override fun didLeaveRoom(roomID: String) {
        // Resets every list, map and pending handle, so entering another room starts from empty
        // state.
        roomEngine.removeObserver(roomObserver)
        _seatList.value = emptyList()
        _applicants.value = emptyList()
        invitees.value = emptyList()
        candidates.value = emptyList()
        requestMap.clear()
        invitationMap.clear()
        applicationRequest = null
        hostInvitation = null
        userVoiceMap.clear()
    }

    /** The seated users become the connected list; their microphone state follows userVoiceMap. */
    fun updateSeatStates(seatList: List<TUIRoomDefine.SeatInfo>) {
        // Seats with no user are skipped. A user's microphone is ON only when their ID is in
        // userVoiceMap, so [seat1: u1, seat2: empty] with u1 in the set gives one entry, u1 with
        // ON.
        _seatList.value = seatList.filter { !it.userId.isNullOrEmpty() }.map { seat ->
            SeatUserInfo(
                userID = seat.userId,
                userName = seat.userName ?: "",
                avatarURL = seat.avatarUrl ?: "",
                liveID = liveID,
                microphoneStatus = if (seat.userId in userVoiceMap) DeviceStatus.ON else DeviceStatus.OFF
            )
        }
        // A user who took a seat is no longer an applicant or invitee.
        _seatList.value.forEach { removeGuestRequests(it.userID); invitationMap.remove(it.userID) }
        // Keeps only invitees still holding a handle in invitationMap, which has just lost every
        // seated user.
        invitees.value = invitees.value.filter { it.userID in invitationMap }
    }

    /** Drops a user's seat application. */
    fun removeGuestRequests(userID: String) {
        // Removes both the handle and the visible entry, so answer calls and the state agree.
        requestMap.remove(userID)
        _applicants.value = _applicants.value.filter { it.userID != userID }
    }

    /** Drops the invitation with this request id once cancelled. */
    fun onInvitationCancelled(requestId: String) {
        // Searches the handles by request ID; an ID that no longer matches any handle is ignored.
        val userID = invitationMap.entries.firstOrNull { it.value.requestId == requestId }?.key ?: return
        removeInvitation(this, userID)
    }

    private fun answerInvitation(inviterID: String?, agree: Boolean, completion: CompletionHandler?) {
        // A non-null inviterID has to match the sender of the pending invitation, or the call
        // fails and the engine is not called.
        val request = hostInvitation?.takeIf { inviterID == null || it.fromUser.userId == inviterID }
            ?: return fail(completion, "No invitation from $inviterID")
        // The adapter is handed the step that clears hostInvitation.
        roomEngine.responseRemoteRequest(request.requestId, agree, "", CompletionHandlerAdapter(completion, { hostInvitation = null }))
    }

    private fun answerApplication(userID: String?, agree: Boolean, completion: CompletionHandler?) {
        // Looks up the handle kept for the applicant; a null or unknown user ID fails with FAILED.
        val request = requestMap[userID] ?: return fail(completion, "No application from $userID")
        roomEngine.responseRemoteRequest(
            request.requestId, agree, "", CompletionHandlerAdapter(completion, ResponseApplicationSuccessAction(this, agree, request))
        )
    }

    /**
     * Logs the message and reports it with the engine's generic FAILED code.
     */
    private fun fail(completion: CompletionHandler?, message: String) {
        logger.logInfo(message)
        completion?.onFailure(TUICommonDefine.Error.FAILED.value, message)
    }

    companion object {
        /** Drops an answered application. */
        @JvmStatic
        fun removeApplication(store: CoGuestStoreImpl, userID: String) = store.removeGuestRequests(userID)

        /** Drops an answered, cancelled or timed-out invitation. */
        @JvmStatic
        fun removeInvitation(store: CoGuestStoreImpl, userID: String) {
            // The handle and the visible invitee entry are dropped together.
            store.invitationMap.remove(userID)
            store.invitees.value = store.invitees.value.filter { it.userID != userID }
        }
    }
}
