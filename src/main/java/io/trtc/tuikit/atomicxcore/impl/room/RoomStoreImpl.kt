/*
 * Implements the room store as a lazily created singleton over the room engine. Create, join,
 * leave, end, get and update of room info go through engine.call with a method name and a JSON
 * string. Scheduling, attendees and invitations go to the conference-list and invitation
 * extensions. On success, create and join parse the returned room info, merge it into roomInfo and
 * pass it to StoreFactory; leave and end call destroyRoom. The three internal MutableStateFlows
 * back the read-only RoomState, and reset returns them to defaults.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceModifyFlag
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.CallRejectionReason
import io.trtc.tuikit.atomicxcore.api.room.CallUserToRoomCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.CreateRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.GetRoomInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomState
import io.trtc.tuikit.atomicxcore.api.room.RoomStore
import io.trtc.tuikit.atomicxcore.api.room.RoomType
import io.trtc.tuikit.atomicxcore.api.room.RoomUser
import io.trtc.tuikit.atomicxcore.api.room.ScheduleRoomOptions
import io.trtc.tuikit.atomicxcore.api.room.UpdateRoomOptions
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.EngineCallCompletionAdapter
import io.trtc.tuikit.atomicxcore.impl.common.JsonUtil
import io.trtc.tuikit.atomicxcore.impl.common.SceneType
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.common.WeakObserverList
import io.trtc.tuikit.atomicxcore.impl.room.log.Logger
import java.io.StringReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import io.trtc.tuikit.atomicxcore.api.room.RoomCall

// Implementation of RoomStore
// Inherits from RoomStore and implements all abstract methods
class RoomStoreImpl : RoomStore() {
    
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only one store is built. The first access runs
         * init, which registers the engine and extension observers, so touching instance has side
         * effects.
         */
        val instance: RoomStoreImpl by lazy { RoomStoreImpl() }
    }
    
    /**
     * Assigned in init from read-only views of the three flows below, so collectors see every
     * write made to them.
     */
    override val state: RoomState
    
    /**
     * Internal, so the observers created in init, which receive this store, can write these flows
     * directly.
     */
    internal val users = MutableStateFlow<List<RoomInfo>>(emptyList())
    internal val currentRoomId = MutableStateFlow("")
    internal val roomInfo = MutableStateFlow(RoomInfo())
    private val logger = Logger("RoomStoreImpl")
    /**
     * Page size for getPendingCalls, getScheduledAttendees and getScheduledRoomList.
     */
    private val pageSize = 20
    /**
     * Sent only by createAndJoinRoom, as the "layoutTemplate" property added to the serialized
     * options.
     */
    private val layoutTemplate = 604

    private val engine = TUIRoomEngine.sharedInstance()
    private val conferenceListManager: TUIConferenceListManager = engine.getExtension(
        TUICommonDefine.ExtensionType.CONFERENCE_LIST_MANAGER
    ) as TUIConferenceListManager
    private val invitationManager: TUIConferenceInvitationManager = engine.getExtension(
        TUICommonDefine.ExtensionType.CONFERENCE_INVITATION_MANAGER
    ) as TUIConferenceInvitationManager
    /**
     * Filled by addRoomListener and emptied by removeRoomListener. It is internal so the observers
     * holding this store can reach it.
     */
    internal val listenerRegistry = WeakObserverList<RoomListener>()

    /**
     * Each observer gets this store. They are added before state is assigned, so they exist from
     * the moment the singleton is built.
     */
    init {
        engine.addObserver(RoomEventObserver(this))
        conferenceListManager.addObserver(RoomListObserver(this))
        invitationManager.addObserver(InvitationObserver(this))
        state = RoomState(
            users.asStateFlow(),
            currentRoomId.asStateFlow(),
            roomInfo.asStateFlow()
        )
    }

    override fun acceptCall(roomID: String, handler: CompletionHandler?) {
        invitationManager.accept(roomID, CompletionHandlerAdapter(handler))
    }

    override fun addRoomListener(listener: RoomListener?) {
        listenerRegistry.addObserver(listener)
    }

    override fun addScheduledAttendees(
        roomID: String,
        userIDList: List<String>,
        handler: CompletionHandler?
    ) {
        conferenceListManager.addAttendeesByAdmin(
            roomID,
            userIDList,
            CompletionHandlerAdapter(handler)
        )
    }

    /**
     * InviteUsersCallbackAdapter turns the invitation manager's result into the
     * CallUserToRoomCompletionHandler callbacks. The timeout is passed unchanged.
     */
    override fun callUserToRoom(
        roomID: String,
        userIDList: List<String>,
        timeout: Int,
        extraInfo: String?,
        handler: CallUserToRoomCompletionHandler?
    ) {
        invitationManager.inviteUsers(
            roomID,
            userIDList,
            timeout,
            extraInfo,
            InviteUsersCallbackAdapter(handler)
        )
    }

    override fun cancelCall(
        roomID: String,
        userIDList: List<String>,
        handler: CompletionHandler?
    ) {
        invitationManager.cancelInvitation(
            roomID,
            userIDList,
            CompletionHandlerAdapter(handler)
        )
    }

    override fun cancelScheduledRoom(roomID: String, handler: CompletionHandler?) {
        conferenceListManager.cancelConference(roomID, CompletionHandlerAdapter(handler))
    }

    /**
     * Builds the JSON params, switches StoreFactory to this room, then calls the engine. The
     * result is handled in onCreateAndJoinRoomResult.
     */
    override fun createAndJoinRoom(
        roomID: String,
        roomType: RoomType,
        options: CreateRoomOptions,
        handler: CompletionHandler?
    ) {
        val gson = JsonUtil.gson
        // Serializing options to a tree first lets layoutTemplate be added as one more property
        // beside the caller's options.
        val optionsJson: JsonObject = gson.toJsonTree(options).asJsonObject
        optionsJson.addProperty("layoutTemplate", layoutTemplate)
        val params: Map<String, Any?> = mapOf(
            "roomID" to roomID,
            "roomType" to roomType.value,
            "options" to optionsJson
        )
        // The scene switch happens before the engine call, so it has already taken place even if
        // the call later fails.
        StoreFactory.shared.switchScene(roomID, SceneType.ROOM)
        engine.call("roomStore.createAndJoinRoom", gson.toJson(params)) { code, message, data ->
            onCreateAndJoinRoomResult(roomID, handler, code, message, data)
        }
    }

    override fun endRoom(handler: CompletionHandler?) {
        // The room ID is read now, so the callback destroys the room that was current when endRoom
        // was called, even if roomInfo changes before the result arrives.
        val currentRoomId = roomInfo.value.roomID
        engine.call("roomStore.endRoom", "") { code, message, data ->
            onEndRoomResult(currentRoomId, handler, code, message, data)
        }
    }

    override fun getPendingCalls(
        roomID: String,
        cursor: String?,
        handler: ListResultCompletionHandler<RoomCall>?
    ) {
        // A null cursor is passed on as an empty string. Results are converted by
        // InvitationListCallbackAdapter.
        invitationManager.getInvitationList(
            roomID,
            cursor.orEmpty(),
            pageSize,
            InvitationListCallbackAdapter(handler)
        )
    }

    /**
     * Unlike join and create, this only hands the parsed info to the handler and never writes
     * roomInfo.
     */
    override fun getRoomInfo(roomID: String, handler: GetRoomInfoCompletionHandler?) {
        val json = JsonUtil.gson.toJson(mapOf("roomID" to roomID))
        engine.call("roomStore.getRoomInfo", json) { code, message, data ->
            onGetRoomInfoResult(handler, code, message, data)
        }
    }

    override fun getScheduledAttendees(
        roomID: String,
        cursor: String?,
        handler: ListResultCompletionHandler<RoomUser>?
    ) {
        // The adapter receives roomID and this store, so it can use this store's internal helpers
        // such as mergeExcludingUsers.
        conferenceListManager.fetchAttendeeList(
            roomID,
            cursor.orEmpty(),
            pageSize,
            ScheduledAttendeesCallbackAdapter(roomID, this, handler)
        )
    }

    override fun getScheduledRoomList(cursor: String?, handler: ListResultCompletionHandler<RoomInfo>?) {
        // The normalized cursor goes both to the fetch and to the callback, so the callback sees
        // the same value that was requested.
        val cursor = cursor.orEmpty()
        // Only rooms that have not started or are running are listed. Finished or cancelled ones
        // are excluded.
        conferenceListManager.fetchScheduledConferenceList(
            listOf(
                TUIConferenceListManager.ConferenceStatus.NOT_STARTED,
                TUIConferenceListManager.ConferenceStatus.RUNNING
            ),
            cursor,
            pageSize,
            ScheduledRoomListCallback(cursor, this, handler)
        )
    }

    override fun joinRoom(
        roomID: String,
        roomType: RoomType,
        password: String?,
        handler: CompletionHandler?
    ) {
        val options: Map<String, Any?> = mapOf("password" to password)
        val params: Map<String, Any?> = mapOf(
            "roomID" to roomID,
            "roomType" to roomType.value,
            "options" to options
        )
        // As in createAndJoinRoom, the scene is switched before the join result is known.
        StoreFactory.shared.switchScene(roomID, SceneType.ROOM)
        engine.call("roomStore.joinRoom", JsonUtil.gson.toJson(params)) { code, message, data ->
            onJoinRoomResult(roomID, handler, code, message, data)
        }
    }

    override fun leaveRoom(handler: CompletionHandler?) {
        // Captured before the call for the same reason as in endRoom.
        val roomID = roomInfo.value.roomID
        engine.call("roomStore.leaveRoom", "") { code, message, data ->
            onLeaveRoomResult(roomID, handler, code, message, data)
        }
    }

    override fun rejectCall(
        roomID: String,
        reason: CallRejectionReason,
        handler: CompletionHandler?
    ) {
        // Maps the public reason to the engine's reason. The when is exhaustive, so a new
        // CallRejectionReason value will not compile until it is mapped here.
        val reason = when (reason) {
            CallRejectionReason.REJECTED ->
                TUIConferenceInvitationManager.RejectedReason.REJECT_TO_ENTER

            CallRejectionReason.IN_OTHER_ROOM ->
                TUIConferenceInvitationManager.RejectedReason.IN_OTHER_CONFERENCE
        }
        invitationManager.reject(roomID, reason, CompletionHandlerAdapter(handler))
    }

    override fun removeRoomListener(listener: RoomListener?) {
        listenerRegistry.removeObserver(listener)
    }

    override fun removeScheduledAttendees(
        roomID: String,
        userIDList: List<String>,
        handler: CompletionHandler?
    ) {
        conferenceListManager.removeAttendeesByAdmin(
            roomID,
            userIDList,
            CompletionHandlerAdapter(handler)
        )
    }

    /**
     * Clears only the three state flows. Listeners, observers and the engine's room are left as
     * they are.
     */
    override fun reset() {
        logger.log(0, "reset")
        users.value = emptyList()
        currentRoomId.value = ""
        roomInfo.value = RoomInfo()
    }

    override fun scheduleRoom(
        roomID: String,
        options: ScheduleRoomOptions,
        handler: CompletionHandler?
    ) {
        conferenceListManager.scheduleConference(
            toConferenceInfo(roomID, options), CompletionHandlerAdapter(handler)
        )
    }

    override fun updateRoomInfo(
        roomID: String,
        options: UpdateRoomOptions,
        modifyFlagList: List<UpdateRoomOptions.ModifyFlag>,
        handler: CompletionHandler?
    ) {
        // ORs the flag values into one bitmask. For example, flags with values 1 and 4 give 0 or 1
        // = 1, then 1 or 4 = 5. An empty list sends 0.
        val modifyFlag = modifyFlagList.fold(0) { acc, flag -> acc or flag.value }
        val json = JsonUtil.gson.toJson(
            mapOf(
                "roomID" to roomID,
                "options" to options,
                "modifyFlag" to modifyFlag
            )
        )
        // The engine result goes straight to the handler through EngineCallCompletionAdapter. No
        // local state is updated here.
        engine.call("roomStore.updateRoomInfo", json, EngineCallCompletionAdapter(handler))
    }

    override fun updateScheduledRoom(
        roomID: String,
        options: ScheduleRoomOptions,
        modifyFlagList: List<ScheduleRoomOptions.ModifyFlag>,
        handler: CompletionHandler?
    ) {
        val conferenceInfo = toConferenceInfo(roomID, options)
        // Translates only ROOM_NAME, SCHEDULE_START_TIME and SCHEDULE_END_TIME. Any other
        // requested flag has no counterpart here and is not sent.
        val modifyFlagList = mutableListOf<TUIConferenceListManager.ConferenceModifyFlag>().apply {
            if (modifyFlagList.contains(ScheduleRoomOptions.ModifyFlag.ROOM_NAME)) {
                add(ConferenceModifyFlag.ROOM_NAME)
            }
            if (modifyFlagList.contains(ScheduleRoomOptions.ModifyFlag.SCHEDULE_START_TIME)) {
                add(ConferenceModifyFlag.SCHEDULE_START_TIME)
            }
            if (modifyFlagList.contains(ScheduleRoomOptions.ModifyFlag.SCHEDULE_END_TIME)) {
                add(ConferenceModifyFlag.SCHEDULE_END_TIME)
            }
        }
        conferenceListManager.updateConferenceInfo(
            conferenceInfo, modifyFlagList, CompletionHandlerAdapter(handler)
        )
    }

    private fun onCreateAndJoinRoomResult(
        roomID: String,
        handler: CompletionHandler?,
        code: Int,
        message: String?,
        data: String?
    ) {
        // A code of 0 means success. Any other code goes to onFailure with the engine's message.
        if (code == 0) {
            logger.log(0, "createAndJoinRoom onSuccess")
            val roomInfo = parseRoomInfo(data!!)
            updateRoomInfoState(roomInfo)
            // The dispatched value is the merged flow value, not the raw parsed info, so it still
            // carries the locally kept schedule fields.
            StoreFactory.shared.dispatchInfo(roomID, this.roomInfo.value)
            handler?.onSuccess()
        } else {
            logger.log(2, "createAndJoinRoom onError: $code, $message")
            handler?.onFailure(code, message!!)
        }
    }

    private fun onEndRoomResult(
        roomID: String,
        handler: CompletionHandler?,
        code: Int,
        message: String?,
        data: String?
    ) {
        if (code == 0) {
            logger.log(0, "endRoom onSuccess")
            // Uses the room ID captured when endRoom was called.
            StoreFactory.shared.destroyRoom(roomID)
            handler?.onSuccess()
        } else {
            logger.log(2, "endRoom onError: $code, $message")
            handler?.onFailure(code, message!!)
        }
    }

    private fun onGetRoomInfoResult(
        handler: GetRoomInfoCompletionHandler?,
        code: Int,
        message: String?,
        data: String?
    ) {
        if (code == 0) {
            // The parsed info goes only to the caller. State and StoreFactory are untouched.
            val roomInfo = parseRoomInfo(data!!)
            handler?.onSuccess(roomInfo)
        } else {
            handler?.onFailure(code, message!!)
        }
    }

    private fun onJoinRoomResult(
        roomID: String,
        handler: CompletionHandler?,
        code: Int,
        message: String?,
        data: String?
    ) {
        if (code == 0) {
            logger.log(0, "joinRoom onSuccess")
            val roomInfo = parseRoomInfo(data!!)
            updateRoomInfoState(roomInfo)
            // Same success path as createAndJoinRoom: merge into roomInfo, then dispatch the
            // merged value.
            StoreFactory.shared.dispatchInfo(roomID, this.roomInfo.value)
            handler?.onSuccess()
        } else {
            logger.log(2, "joinRoom onError: $code, $message")
            handler?.onFailure(code, message!!)
        }
    }

    private fun onLeaveRoomResult(
        roomID: String,
        handler: CompletionHandler?,
        code: Int,
        message: String?,
        data: String?
    ) {
        if (code == 0) {
            logger.log(0, "leaveRoom onSuccess ${roomInfo.value}")
            // Removes the room captured at leaveRoom time from StoreFactory. The flows are not
            // cleared here.
            StoreFactory.shared.destroyRoom(roomID)
            handler?.onSuccess()
        } else {
            logger.log(2, "leaveRoom onError: $code, $message")
            handler?.onFailure(code, message!!)
        }
    }

    // Reads the "roomInfo" field of the engine's JSON result; any failure yields a default RoomInfo
    private fun parseRoomInfo(data: String): RoomInfo {
        return runCatching {
            JsonReader(StringReader(data)).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_OBJECT) return@use RoomInfo()
                reader.beginObject()
                var roomInfo: RoomInfo? = null
                while (reader.hasNext()) {
                    // Keys before "roomInfo" are skipped with skipValue. For example,
                    // {"code":0,"roomInfo":{...}} skips "code", then parses the nested object.
                    val name: String = reader.nextName()
                    if (name == "roomInfo") {
                        // Gson reads the nested object straight from the stream. The loop then
                        // stops, so keys after it are never read.
                        roomInfo = JsonUtil.gson.fromJson(reader, RoomInfo::class.java)
                        break
                    }
                    reader.skipValue()
                }
                // endObject is called only when the loop ran to the end without a match. After a
                // match, the reader stays inside the object and is simply closed by use.
                if (roomInfo == null) {
                    reader.endObject()
                }
                roomInfo ?: RoomInfo()
            }
        }.getOrDefault(RoomInfo())
    }

    // Replaces the room info but keeps the locally known schedule fields
    internal fun updateRoomInfoState(info: RoomInfo) {
        // update retries its lambda if another writer changes the flow at the same time. it is the
        // previous value, so its scheduled start and end times and schedule attendees survive even
        // when info carries different ones.
        roomInfo.update {
            info.copy(
                scheduledStartTime = it.scheduledStartTime,
                scheduledEndTime = it.scheduledEndTime,
                scheduleAttendees = it.scheduleAttendees,
            )
        }
    }

    // Appends the users whose IDs are not yet in the existing list
    internal fun mergeExcludingUsers(
        existingUsers: List<RoomUser>,
        usersToMerge: List<RoomUser>
    ): List<RoomUser> {
        // A set makes each membership check constant time instead of a scan of existingUsers.
        val existingUserIds = existingUsers.map { it.userID }.toSet()
        // Only IDs already in existingUsers are filtered out. Two entries with the same ID inside
        // usersToMerge both stay.
        val filteredNewUsers = usersToMerge.filterNot { existingUserIds.contains(it.userID) }
        // Order is kept, with existing users first. For example, existing [a, b] merged with [b,
        // c] gives [a, b, c].
        return existingUsers + filteredNewUsers
    }

}
