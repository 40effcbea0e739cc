/*
 * Keeps one room's participant-related state as StateFlows and forwards administrative actions to
 * the shared room engine. These actions cover roles, kicking users, remote devices, message bans,
 * metadata and name cards. The lifecycle runs in order: beforeEnterRoom registers the three
 * observers and starts the collectors, afterEnterRoom stores roomInfo, which paging and
 * transferOwner depend on, and didLeaveRoom undoes both and clears device requests. Participant
 * pages, pending invitations and scheduled attendees each fill a keyed map.
 * publishMergedParticipants then publishes the invited and scheduled users who are not already
 * participants. Device requests and invitations are recorded in deviceRequestManager so later
 * cancel, approve and respond calls can find their request IDs by user and device.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantState
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.EngineCallCompletionAdapter
import io.trtc.tuikit.atomicxcore.impl.common.JsonUtil
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import io.trtc.tuikit.atomicxcore.impl.room.log.Logger
import java.io.StringReader
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Store for a single room; the constructor's roomID is used only to bind the engine, invitation
 * and attendee observers created below.
 */
@Suppress("PrivatePropertyName", "ClassName", "FunctionName", "KDocUnresolvedReference")
internal class RoomParticipantStoreImpl(roomID: String) : RoomParticipantStore(), LiveStoreLifecycle {

    /**
     * Process-wide engine instance that outlives this store, which is why every observer added in
     * beforeEnterRoom is removed again in didLeaveRoom.
     */
    private val roomEngine = TUIRoomEngine.sharedInstance()
    /**
     * Coroutines launched here run on background threads; didLeaveRoom cancels only stateJob and
     * syncJob, not the jobs launched by getParticipantList.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Non-null only between afterEnterRoom and didLeaveRoom; getParticipantList, transferOwner and
     * both fetch methods read its ID and room type.
     */
    internal var roomInfo: RoomInfo? = null
    private var stateJob: Job? = null
    private var syncJob: Job? = null
    /**
     * Guards getParticipantList so that only one paging run is in flight; set before launch and
     * reset after the run's last step resumes.
     */
    internal var _isLoadingParticipants = false
    internal var _isEntered = false
    /**
     * Participant list that the stateJob collector in beforeEnterRoom turns into the admin,
     * message-disabled and self-participant flows.
     */
    internal val _participantsFlow = MutableStateFlow<List<RoomParticipant>>(emptyList())
    /**
     * Cursor for the next participant page, starting empty; getParticipantList returns it to the
     * caller together with the accumulated list.
     */
    internal val _participantListCursorFlow = MutableStateFlow<String>("")
    private val _adminsFlow = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _pendingRequestFlow = MutableStateFlow<String?>(null)
    /**
     * These expose the mutable flows themselves, not read-only views, and state passes the same
     * two objects, so holders of state can also write them.
     */
    @JvmField internal val adminsFlow = _adminsFlow
    @JvmField internal val pendingRequestFlow = _pendingRequestFlow
    internal val _audienceFlow = MutableStateFlow<List<RoomUser>>(emptyList())
    /**
     * Audience cursor, written only by handleAudienceListResult from the parsed response, where a
     * missing cursor becomes an empty string.
     */
    internal val _cursorFlow = MutableStateFlow<String?>("")
    internal val _adminListFlow = MutableStateFlow<List<RoomParticipant>>(emptyList())
    internal val _messageDisabledFlow = MutableStateFlow<List<RoomParticipant>>(emptyList())
    private val _deviceStatusFlow = MutableStateFlow<List<DeviceRequestInfo>>(emptyList())
    private val _deviceInvitationFlow = MutableStateFlow<List<DeviceRequestInfo>>(emptyList())
    /**
     * Holds only invited and scheduled users who are absent from participantMap, as built by
     * publishMergedParticipants, not every participant.
     */
    internal val _allParticipantsFlow = MutableStateFlow<List<RoomParticipant>>(emptyList())
    /**
     * Both start empty and are exposed read-only through state; nothing in this class writes them
     * after construction.
     */
    private val _metaDataFlow = MutableStateFlow<Map<String, String>>(mutableMapOf())
    private val _extraInfoMapFlow = MutableStateFlow<Map<String, Any>>(mutableMapOf())
    internal val _selfParticipantFlow = MutableStateFlow<RoomParticipant>(RoomParticipant())

    internal val logger = Logger("RoomParticipantStoreImpl")

    // MARK: - Tracking

    private val pageSize = 50
    /**
     * Participant cache keyed by userID; cleared when the first page (empty cursor) is requested,
     * so later pages accumulate onto a fresh map.
     */
    internal val participantMap: MutableMap<String, RoomParticipant> = mutableMapOf()
    /**
     * Pending invitations keyed by invitee userID, rebuilt by fetchInvitationList and pruned by
     * removeInvitedParticipant when the user joins.
     */
    internal val invitationMap: MutableMap<String, RoomParticipant> = mutableMapOf()
    /**
     * Scheduled attendees keyed by userID, rebuilt by fetchAttendeeList and pruned by
     * removeScheduledParticipant when the user joins.
     */
    internal val scheduledMap: MutableMap<String, RoomParticipant> = mutableMapOf()
    /**
     * Audience cache kept in step with _audienceFlow through applyListUpdate.
     */
    internal val audienceMap: MutableMap<String, RoomUser> = mutableMapOf()
    internal val userMap: MutableMap<String, RoomParticipant> = mutableMapOf()
    internal val requestMap: MutableMap<String, RoomParticipant> = mutableMapOf()

    // MARK: - State

    internal val listenerManager = WeakObserverList<RoomParticipantListener>()

    /**
     * Engine events for this room reach the store through this observer, which is registered and
     * removed with the room lifecycle.
     */
    private val engineListener = RoomParticipantEngineObserver(this, roomID)

    private val conferenceListListener = ScheduleAttendeesObserver(this, roomID)
    private val invitationListener = ParticipantInvitationObserver(this, roomID)
    /**
     * Receives the two private device flows so that its writes appear in the deviceStatus and
     * deviceInvitation fields of state.
     */
    internal val deviceRequestManager = DeviceRequestStore(_deviceStatusFlow, _deviceInvitationFlow)

    /**
     * Both extensions are looked up once at construction and reused for observer registration and
     * for paging invitations and attendees.
     */
    private val conferenceListManager = roomEngine.getExtension(
        TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER) as TUIConferenceListManager
    private val invitationManager = roomEngine.getExtension(
        TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER) as TUIConferenceInvitationManager

    /**
     * Every flow goes in as a read-only asStateFlow view except the admins and pending-request
     * flows, which go in as their mutable objects.
     */
    override val state: RoomParticipantState = RoomParticipantState(
        _participantsFlow.asStateFlow(),
        _participantListCursorFlow.asStateFlow(),
        _audienceFlow.asStateFlow(),
        _cursorFlow.asStateFlow(),
        _adminListFlow.asStateFlow(),
        _messageDisabledFlow.asStateFlow(),
        _adminsFlow,
        _pendingRequestFlow,
        _deviceStatusFlow.asStateFlow(),
        _deviceInvitationFlow.asStateFlow(),
        _metaDataFlow.asStateFlow(),
        _extraInfoMapFlow.asStateFlow(),
        _allParticipantsFlow.asStateFlow(),
        _selfParticipantFlow.asStateFlow()
    )

    /**
     * A null or empty cursor means a full refresh: participantMap is cleared, then invitations and
     * scheduled attendees are reloaded and merged. Any other cursor only loads one more
     * participant page. For example, null becomes "" and triggers the refresh, while "p2" appends
     * the next page to the existing cache.
     */
    override fun getParticipantList(cursor: String?, completion: ListResultCompletionHandler<RoomParticipant>?) {
        val roomId = roomInfo?.roomID
        // roomInfo is set in afterEnterRoom and cleared in didLeaveRoom, so this fails outside
        // that window, and also when the room ID is empty.
        if (roomId.isNullOrEmpty()) {
            logger.error("getParticipantList failed, not in room")
            completion?.onFailure(
                TUICommonDefine.Error.OPERATION_INVALID_BEFORE_ENTER_ROOM.value, "not in room")
            return
        }
        // A second call made while a run is still in progress is rejected with FREQ_LIMIT instead
        // of being queued.
        if (_isLoadingParticipants) {
            logger.error("getParticipantList failed, request limit")
            completion?.onFailure(TUICommonDefine.Error.FREQ_LIMIT.value, "request limit")
            return
        }
        // A null cursor is treated the same as an empty one, meaning the first page.
        val requestCursor = cursor ?: ""
        // Runs on Dispatchers.Default, so the completion is invoked on a background thread, not
        // the caller's. The flag is set before the coroutine starts, so a call right after this
        // one is refused.
        _isLoadingParticipants = true
        scope.launch {
            loadParticipantPage(requestCursor)
            // Invitations and attendees are fetched only on the first page, and strictly after it,
            // so the merge below can exclude users the new page already lists.
            if (requestCursor.isEmpty()) {
                fetchInvitationList(roomId)
                fetchAttendeeList(roomId)
                publishMergedParticipants()
            }
            // If any awaited engine callback never resumes its continuation, execution never
            // reaches this line and every later call fails with FREQ_LIMIT.
            _isLoadingParticipants = false
            // The completion receives the whole accumulated list rather than the page just loaded,
            // plus whatever cursor the page callback stored.
            completion?.onSuccess(_participantsFlow.value, _participantListCursorFlow.value)
        }
    }

    /**
     * Search results go only to the completion; no map or flow is changed.
     */
    override fun searchUsers(keyword: String, completion: ListResultCompletionHandler<RoomUser>?) {
        val param = mapOf("keyword" to keyword)
        // Named engine call with a JSON body such as {"keyword":"al"}; the callback receives a
        // result code, a message and a JSON payload.
        roomEngine.call("roomParticipantStore.searchUser", JsonUtil.gson.toJson(param)) {
            i, s, data -> handleUserListResult(completion, i, s, data)
        }
    }

    /**
     * Each result replaces the whole audience cache (FULL update), so _audienceFlow shows only the
     * latest page: fetching with cursor "c2" drops the users from the first page.
     */
    override fun getAudienceList(cursor: String?, completion: ListResultCompletionHandler<RoomUser>?) {
        val param = mapOf("cursor" to (cursor ?: ""))
        roomEngine.call("roomParticipantStore.getAudienceList", JsonUtil.gson.toJson(param)) {
            i, s, data -> handleAudienceListResult(completion, i, s, data)
        }
    }

    /**
     * Fire-and-forget; unlike unmuting, there is no completion to report failure.
     */
    override fun muteMicrophone() {
        roomEngine.muteLocalAudio()
    }

    override fun unmuteMicrophone(completion: CompletionHandler?) {
        roomEngine.unmuteLocalAudio(CompletionHandlerAdapter(completion))
    }

    /**
     * Granting admin maps to the engine's MANAGER role, and revoking maps back to GENERAL_USER.
     */
    override fun setAdmin(userID: String, completion: CompletionHandler?) {
        roomEngine.changeUserRole(userID, TUIRoomDefine.Role.MANAGER, CompletionHandlerAdapter(completion))
    }

    override fun revokeAdmin(userID: String, completion: CompletionHandler?) {
        roomEngine.changeUserRole(userID, TUIRoomDefine.Role.GENERAL_USER, CompletionHandlerAdapter(completion))
    }

    override fun kickUser(userID: String, completion: CompletionHandler?) {
        roomEngine.kickRemoteUserOutOfRoom(userID, CompletionHandlerAdapter(completion))
    }

    /**
     * The engine returns the request synchronously, and `!!` throws if it returns null. The
     * request is saved per user and per device, replacing any earlier invitation to that user for
     * the same device, and is also appended to the invitations flow.
     */
    override fun inviteToOpenDevice(
        userID: String,
        device: DeviceType,
        timeout: Int,
        completion: CompletionHandler?
    ) {
        val request = roomEngine.openRemoteDeviceByAdmin(
            userID,
            device.toMediaDevice(),
            timeout,
            DeviceRequestCallback(this, device, completion, userID))!!
        // UserDeviceRequests is replaced through copy rather than mutated, so the previous value
        // stays unchanged.
        val invitations = deviceRequestManager.sentInvitations[userID] ?: UserDeviceRequests(userID, emptyMap())
        val deviceRequests = invitations.deviceRequests.toMutableMap()
        deviceRequests[device] = request
        deviceRequestManager.sentInvitations[userID] = invitations.copy(deviceRequests = deviceRequests)
        deviceRequestManager.invitationsFlow.update { it + toDeviceRequestInfo(request) }
    }

    /**
     * Only one local request is kept per device; a new request for the same device overwrites the
     * stored one, and cancelOpenDeviceRequest then cancels only the latest.
     */
    override fun requestToOpenDevice(device: DeviceType, timeout: Int, completion: CompletionHandler?) {
        val request = roomEngine.applyToAdminToOpenLocalDevice(
            device.toMediaDevice(),
            timeout,
            LocalDeviceRequestCallback(this, device, completion))!!
        deviceRequestManager.localRequests[device] = request
    }

    override fun closeParticipantDevice(userID: String, device: DeviceType, completion: CompletionHandler?) {
        roomEngine.closeRemoteDeviceByAdmin(
            userID,
            device.toMediaDevice(),
            CompletionHandlerAdapter(completion))
    }

    override fun approveOpenDeviceRequest(device: DeviceType, userID: String, completion: CompletionHandler?) {
        respondToDeviceRequest(device, userID, true, completion)
    }

    override fun rejectOpenDeviceRequest(device: DeviceType, userID: String, completion: CompletionHandler?) {
        respondToDeviceRequest(device, userID, false, completion)
    }

    /**
     * Fails immediately when no local request is stored for this device; otherwise the request ID
     * is cancelled and the record removal is handed to the adapter with the completion.
     */
    override fun cancelOpenDeviceRequest(device: DeviceType, completion: CompletionHandler?) {
        val request = deviceRequestManager.localRequests[device]
        if (request == null) {
            logger.warn("No device application is requesting")
            completion?.onFailure(
                TUICommonDefine.Error.FAILED.value, "No device application is requesting")
            return
        }
        roomEngine.cancelRequest(
            request.requestId,
            CompletionHandlerAdapter(completion, { deviceRequestManager.removeDeviceApplication(device) }))
    }

    /**
     * The invitation record is removed up front to obtain its request ID, and the same removal is
     * passed to the adapter again for when the engine replies.
     */
    override fun cancelOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler?) {
        val request = deviceRequestManager.removeDeviceInvitation(userID, device)
        if (request == null) {
            logger.warn("No invitation is sent")
            completion?.onFailure(TUICommonDefine.Error.FAILED.value, "No invitation is sent")
            return
        }
        roomEngine.cancelRequest(
            request.requestId,
            CompletionHandlerAdapter(completion, { deviceRequestManager.removeDeviceInvitation(userID, device) }))
    }

    /**
     * Answers an invitation this user received from an admin, looked up in receivedInvitations by
     * the inviter's userID and the device.
     */
    override fun acceptOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler?) {
        applyDeviceResponse(userID, device, true, completion)
    }

    override fun declineOpenDeviceInvitation(userID: String, device: DeviceType, completion: CompletionHandler?) {
        applyDeviceResponse(userID, device, false, completion)
    }

    /**
     * mute applies the disable to every user for that device, using a single engine call.
     */
    override fun disableAllDevices(device: DeviceType, mute: Boolean, completion: CompletionHandler?) {
        roomEngine.disableDeviceForAllUserByAdmin(
            device.toMediaDevice(),
            mute,
            CompletionHandlerAdapter(completion))
    }

    override fun disableUserMessage(userID: String, disable: Boolean, completion: CompletionHandler?) {
        roomEngine.disableSendingMessageByAdmin(userID, disable, CompletionHandlerAdapter(completion))
    }

    override fun disableAllMessages(disable: Boolean, completion: CompletionHandler?) {
        roomEngine.disableSendingMessageForAllUser(disable, CompletionHandlerAdapter(completion))
    }

    /**
     * Webinar rooms are rejected locally. When roomInfo is null the check does not match, so the
     * call still goes to the engine.
     */
    override fun transferOwner(userID: String, completion: CompletionHandler?) {
        if (roomInfo?.roomType == RoomType.WEBINAR) {
            logger.error("Webinar room does not support transfer owner")
            completion?.onFailure(
                TUICommonDefine.Error.OPERATION_NOT_SUPPORTED_IN_CURRENT_ROOM_TYPE.value,
                "Webinar room does not support transfer owner")
            return
        }
        roomEngine.changeUserRole(userID, TUIRoomDefine.Role.ROOM_OWNER, CompletionHandlerAdapter(completion))
    }

    /**
     * Promotion and demotion use named engine calls with a body of {"userID":...}; the adapter
     * maps the engine's result to the completion.
     */
    override fun promoteAudienceToParticipant(userID: String, completion: CompletionHandler?) {
        val param = mapOf("userID" to userID)
        roomEngine.call(
            "roomParticipantStore.promoteToParticipant",
            JsonUtil.gson.toJson(param),
            EngineCallCompletionAdapter(completion))
    }

    override fun demoteParticipantToAudience(userID: String, completion: CompletionHandler?) {
        val param = mapOf("userID" to userID)
        roomEngine.call(
            "roomParticipantStore.demoteToAudience",
            JsonUtil.gson.toJson(param),
            EngineCallCompletionAdapter(completion))
    }

    /**
     * Values are encoded with Kotlin's default UTF-8 toByteArray, so {"level":"3"} is sent as key
     * "level" with the bytes of "3".
     */
    override fun updateParticipantMetaData(
        userID: String,
        metaData: HashMap<String, String>,
        completion: CompletionHandler?
    ) {
        val metaDataMap = hashMapOf<String, ByteArray>()
        metaData.forEach { metaDataMap[it.key] = it.value.toByteArray() }
        roomEngine.setCustomInfoForUser(userID, metaDataMap, CompletionHandlerAdapter(completion))
    }

    override fun updateParticipantNameCard(
        userID: String,
        nameCard: String,
        completion: CompletionHandler?
    ) {
        roomEngine.changeUserNameCard(userID, nameCard, CompletionHandlerAdapter(completion))
    }

    override fun addRoomParticipantListener(listener: RoomParticipantListener?) {
        listenerManager.addObserver(listener)
    }

    override fun removeRoomParticipantListener(listener: RoomParticipantListener?) {
        listenerManager.removeObserver(listener)
    }

    /**
     * Observers are registered before entry so that events raised while entering are received.
     * didLeaveRoom removes the same three.
     */
    override fun beforeEnterRoom(roomID: String) {
        logger.info("beforeEnterRoom roomID: $roomID")
        // The engine observer goes on first, before any collectors start, so engine events during
        // entry already reach the store.
        roomEngine.addObserver(engineListener)
        invitationManager.addObserver(invitationListener)
        conferenceListManager.addObserver(conferenceListListener)

        // The participant list makes the lists the state derives from it: administrators,
        // users banned from messages, the local participant, those with video and the sharer.
        stateJob = scope.launch {
            // This child coroutine and the ParticipantFlowCollector call share stateJob, so
            // cancelling stateJob in didLeaveRoom stops both.
            launch {
                // Only the ADMIN role goes to the admin list, so the owner is excluded; both
                // derived lists are fully recomputed on every emission.
                _participantsFlow.collect { list ->
                    _adminListFlow.value = list.filter { it.role == ParticipantRole.ADMIN }
                    _messageDisabledFlow.value = list.filter { it.isMessageDisabled }
                    // The self entry is replaced only when the local user appears in the list;
                    // otherwise the previous value is kept.
                    list.firstOrNull { it.userID == TUIRoomEngine.getSelfInfo().userId }?.let { _selfParticipantFlow.value = it }
                }
            }
            ParticipantFlowCollector(this@RoomParticipantStoreImpl).collectParticipants()
        }

        // Device flow collection runs in its own job so didLeaveRoom can cancel it separately.
        syncJob = scope.launch { DeviceFlowCollector(this@RoomParticipantStoreImpl).collectDevices() }
    }

    /**
     * The list produced by suspendCoroutine is not used here; the method only suspends until
     * ParticipantListCallback resumes it, and if that never happens it stays suspended.
     */
    internal suspend fun loadParticipantPage(cursor: String) {
        if (cursor.isEmpty()) {
            participantMap.clear()
        }

        val param = mapOf("cursor" to cursor)
        suspendCoroutine<List<RoomParticipant>> { continuation ->
            roomEngine.call(
                "roomParticipantStore.getParticipantList",
                JsonUtil.gson.toJson(param),
                ParticipantListCallback(this, continuation))
        }
    }

    /** Loads all scheduled attendees page by page; only standard rooms have them. */
    internal suspend fun fetchAttendeeList(roomId: String) {
        // Non-standard rooms and a null roomInfo both return without clearing scheduledMap, so an
        // earlier list remains.
        if (roomInfo?.roomType != RoomType.STANDARD) return
        var cursor = ""
        // Clearing before reloading drops attendees who are no longer scheduled.
        scheduledMap.clear()
        // Starts with an empty cursor and stops once the returned cursor is empty; for example,
        // cursors "" then "p2" then "" load two pages.
        do {
            val result = suspendCoroutine<TUIConferenceListManager.ScheduledAttendeesResult> { continuation ->
                conferenceListManager.fetchAttendeeList(
                    roomId, cursor, pageSize, AttendeeListCallback(continuation, this))
            }
            for (attendee in result.scheduleAttendees) {
                // A null element in the result throws here, and so do null name, avatar or
                // name-card fields below, which ends the paging coroutine.
                val userInfo = attendee!!
                // Exhaustive over the three engine roles: owner maps to OWNER and manager to
                // ADMIN.
                val role = when (userInfo.userRole) {
                    TUIRoomDefine.Role.ROOM_OWNER -> ParticipantRole.OWNER
                    TUIRoomDefine.Role.MANAGER -> ParticipantRole.ADMIN
                    TUIRoomDefine.Role.GENERAL_USER -> ParticipantRole.GENERAL_USER
                }
                val metaData = userInfo.roomCustomInfo.toStringMap()
                val microphoneStatus = userInfo.hasAudioStream.toDeviceStatus()
                val cameraStatus = userInfo.hasVideoStream.toDeviceStatus()
                val screenShareStatus = userInfo.hasScreenStream.toDeviceStatus()
                // Attendees get SCHEDULED status, while their media flags come from whether the
                // engine reports each stream.
                val participant = RoomParticipant(
                    userInfo.userId!!,
                    userInfo.userName!!,
                    userInfo.avatarUrl!!,
                    userInfo.nameCard!!,
                    role,
                    RoomParticipantStatus.SCHEDULED,
                    microphoneStatus,
                    cameraStatus,
                    screenShareStatus,
                    userInfo.isMessageDisabled,
                    metaData)
                scheduledMap[participant.userID] = participant
            }
            cursor = result.cursor
            logger.info("fetchAttendeeList page, cursor: $cursor")
        } while (cursor.isNotEmpty())
    }

    /** Loads all pending conference invitations page by page; only standard rooms have them. */
    internal suspend fun fetchInvitationList(roomId: String) {
        // Same room-type guard and paging loop as fetchAttendeeList; the map is cleared only for
        // standard rooms.
        if (roomInfo?.roomType != RoomType.STANDARD) return
        var cursor = ""
        invitationMap.clear()
        do {
            val result = suspendCoroutine<TUIConferenceInvitationManager.InvitationListResult> { continuation ->
                invitationManager.getInvitationList(
                    roomId, cursor, pageSize, InvitationListCallback(continuation, this))
            }
            for (invitation in result.invitationList) {
                // The invitation's status is passed into the conversion so the participant
                // reflects the invitation state.
                val participant = toRoomParticipant(invitation.invitee, invitation.status)
                invitationMap[participant.userID] = participant
            }
            cursor = result.cursor
            logger.info("fetchInvitationList page, cursor: $cursor")
        } while (cursor.isNotEmpty())
    }

    /**
     * Input that is not a RoomInfo is silently ignored, and roomInfo then stays null so paging
     * keeps failing.
     */
    override fun afterEnterRoom(info: Any) {
        val roomInfo = info as? RoomInfo ?: return
        logger.info("afterEnterRoom roomID: ${roomInfo.roomID},roomType:${roomInfo.roomType}")
        this.roomInfo = roomInfo
        // Fire-and-forget queries with empty parameters; no result is handled in this method.
        roomEngine.query("roomParticipantState.queryAdminList", "")
        roomEngine.query("roomParticipantState.queryMessageDisabledUserList", "")
    }

    /**
     * Participant, invitation, scheduled and audience maps and flows are left as they are; only
     * device state, observers and jobs are reset.
     */
    override fun didLeaveRoom(roomID: String) {
        logger.info("leaveRoom roomID: $roomID")
        roomInfo = null
        _isEntered = false

        roomEngine.removeObserver(engineListener)
        invitationManager.removeObserver(invitationListener)
        conferenceListManager.removeObserver(conferenceListListener)
        // Device request records and their flows are emptied so that requests from this room
        // cannot be cancelled or answered later.
        deviceRequestManager.localRequests.clear()
        deviceRequestManager.receivedRequests.clear()
        deviceRequestManager.sentInvitations.clear()
        deviceRequestManager.receivedInvitations.clear()
        deviceRequestManager.invitationsFlow.value = emptyList()
        deviceRequestManager.applicationsFlow.value = emptyList()

        stateJob?.cancel()
        stateJob = null

        syncJob?.cancel()
        syncJob = null
    }

    /**
     * FULL rebuilds the merged list. ADD removes newly joined users from the invited and scheduled
     * caches so they are not listed twice. Every other type is ignored here.
     */
    internal fun onParticipantListChanged(type: ListUpdateType, participants: List<RoomParticipant>) {
        when (type) {
            ListUpdateType.FULL -> publishMergedParticipants()
            ListUpdateType.ADD -> {
                for (participant in participants) {
                    removeInvitedParticipant(participant.userID)
                    removeScheduledParticipant(participant.userID)
                }
            }
            else -> {}
        }
    }

    private fun handleAudienceListResult(
        completion: ListResultCompletionHandler<RoomUser>?,
        i: Int,
        s: String?,
        data: String?
    ) {
        // A code of 0 is success; data is then required, and a null payload throws.
        if (i == 0) {
            val json = data!!
            val userList = parseList(json, "audienceList")
            val cursor = parseCursor(json)
            // FULL replaces the audience cache with exactly this page before the cursor is stored
            // and the completion runs.
            applyListUpdate(ListUpdateType.FULL, userList, audienceMap, _audienceFlow) { it.userID }
            _cursorFlow.update { cursor }
            completion?.onSuccess(userList, cursor)
        } else {
            // On failure the message is required to be non-null.
            completion?.onFailure(i, s!!)
        }
    }

    private fun handleUserListResult(
        completion: ListResultCompletionHandler<RoomUser>?,
        i: Int,
        s: String?,
        data: String?
    ) {
        if (i == 0) {
            val json = data!!
            val userList = parseList(json, "userList")
            val cursor = parseCursor(json)
            completion?.onSuccess(userList, cursor)
        } else {
            completion?.onFailure(i, s!!)
        }
    }

    /**
     * Streams the top-level object and deserializes only the value of the first field named key,
     * skipping every field before it. A non-object payload, a missing key or any parse error
     * yields an empty list. For example, {"cursor":"x","audienceList":[...]} skips "x" and parses
     * the array.
     */
    private fun parseList(data: String, key: String): List<RoomUser> {
        return runCatching {
            JsonReader(StringReader(data)).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_OBJECT) return emptyList()
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == key) {
                        val type = TypeToken.getParameterized(List::class.java, RoomUser::class.java).type
                        val list = JsonUtil.gson.fromJson<List<RoomUser>>(reader, type)
                        return list ?: emptyList()
                    }
                    reader.skipValue()
                }
                reader.endObject()
            }
            emptyList<RoomUser>()
        }.getOrDefault(emptyList())
    }

    /**
     * Same streaming scan as parseList, but for the "cursor" field; a JSON null, a missing field
     * or a parse error gives "".
     */
    private fun parseCursor(data: String): String {
        return runCatching {
            JsonReader(StringReader(data)).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_OBJECT) return ""
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "cursor") {
                        return JsonUtil.gson.fromJson(reader, String::class.java) ?: ""
                    }
                    reader.skipValue()
                }
                reader.endObject()
            }
            ""
        }.getOrDefault("")
    }

    /** Publishes invited and scheduled users that are not yet in the participant list. */
    internal fun publishMergedParticipants() {
        // Seeded with participant IDs so users who already joined are excluded. Insertion order
        // puts invitations before scheduled attendees, and a user in both appears once as the
        // invitation. Example: participants {A}, invitations {A,B}, scheduled {B,C} publish [B
        // (invited), C (scheduled)].
        val seenUserIDs = LinkedHashSet<String>()
        val merged = mutableListOf<RoomParticipant>()

        participantMap.keys.forEach { seenUserIDs.add(it) }

        for ((userId, participant) in invitationMap) {
            if (seenUserIDs.add(userId)) {
                merged.add(participant)
            }
        }

        for ((userId, participant) in scheduledMap) {
            if (seenUserIDs.add(userId)) {
                merged.add(participant)
            }
        }

        _allParticipantsFlow.value = merged.toList()
    }

    /**
     * Rather than rebuilding the merge, this filters the published list directly; removing a
     * userID that is not scheduled does nothing.
     */
    fun removeScheduledParticipant(userID: String) {
        if (scheduledMap.containsKey(userID)) {
            scheduledMap.remove(userID)
            _allParticipantsFlow.update { list -> list.filter { it.userID != userID } }
        }
    }

    fun removeInvitedParticipant(userID: String) {
        if (invitationMap.containsKey(userID)) {
            invitationMap.remove(userID)
            _allParticipantsFlow.update { list -> list.filter { it.userID != userID } }
        }
    }

    /**
     * Fails locally when no invitation from this user for this device is recorded; otherwise it
     * answers the stored request with an empty reason.
     */
    private fun applyDeviceResponse(
        userID: String,
        device: DeviceType,
        isAgreed: Boolean,
        completion: CompletionHandler?
    ) {
        val request = deviceRequestManager.receivedInvitations[userID]?.deviceRequests?.get(device)
        if (request == null) {
            logger.warn("Not receiving invitations")
            completion?.onFailure(TUICommonDefine.Error.FAILED.value, "Not receiving invitations")
            return
        }
        roomEngine.responseRemoteRequest(
            request.requestId,
            isAgreed,
            "",
            CompletionHandlerAdapter(completion, { deviceRequestManager.removeReceivedInvitation(userID, device) }))
    }

    /**
     * Answers a user's request to open a device; it looks in receivedRequests rather than
     * receivedInvitations, and otherwise follows applyDeviceResponse.
     */
    private fun respondToDeviceRequest(
        device: DeviceType,
        userID: String,
        isAgreed: Boolean,
        completion: CompletionHandler?
    ) {
        val request = deviceRequestManager.receivedRequests[userID]?.deviceRequests?.get(device)
        if (request == null) {
            logger.warn("Not receiving requests")
            completion?.onFailure(TUICommonDefine.Error.FAILED.value, "Not receiving requests")
            return
        }
        roomEngine.responseRemoteRequest(
            request.requestId,
            isAgreed,
            "",
            CompletionHandlerAdapter(completion, { deviceRequestManager.removeDeviceApplication(device, userID) }))
    }

    /** Applies a list change to the keyed cache and republishes its values to the flow. */
    internal fun <K, T> applyListUpdate(
        type: ListUpdateType,
        items: List<T>,
        map: MutableMap<K, T>,
        flow: MutableStateFlow<List<T>>,
        keyOf: (T) -> K
    ) {
        // FULL builds a fresh LinkedHashMap so duplicate keys keep the last item at the first
        // key's position: [A1, B, A2] becomes A→A2, B→B. The cache is then replaced with it.
        when (type) {
            ListUpdateType.FULL -> {
                val newMap = LinkedHashMap<K, T>()
                for (item in items) {
                    newMap[keyOf(item)] = item
                }
                map.clear()
                map.putAll(newMap)
                flow.update { newMap.values.toList() }
            }
            // Upsert by key: existing keys keep their position with the new value, and new keys
            // are appended because mutableMapOf keeps insertion order.
            ListUpdateType.ADD, ListUpdateType.REPLACE -> {
                for (item in items) {
                    map[keyOf(item)] = item
                }
                flow.update { map.values.toList() }
            }
            // Removal goes by key only, so the removed item only needs a matching key, not equal
            // fields.
            ListUpdateType.REMOVE -> {
                items.forEach { map.remove(keyOf(it)) }
                flow.update { map.values.toList() }
            }
        }
    }
}
