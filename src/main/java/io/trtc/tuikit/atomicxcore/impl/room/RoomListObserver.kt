/*
 * Keeps the room store in step with the engine's scheduled-conference events. Each callback
 * converts the engine ConferenceInfo and edits two pieces of store state: the users list of
 * RoomInfo entries matched by roomID, and the single current roomInfo. Both are changed through
 * StateFlow update. Some events also send a notifier through listenerRegistry. Where a callback
 * does both, the store is edited first, so listeners see the new state.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceCancelReason
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceInfo
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceModifyFlag
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.ConferenceStatus
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager.Observer
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.UserInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus
import kotlinx.coroutines.flow.update

internal class RoomListObserver(private val roomStore: RoomStoreImpl) : Observer() {

    override fun onConferenceScheduled(conferenceInfo: ConferenceInfo) {
        val roomInfo = toRoomInfo(conferenceInfo)
        // The room is inserted or replaced by roomID, through RoomIdSelector, before listeners are
        // told.
        roomStore.users.upsertById(roomInfo, RoomIdSelector)
        roomStore.listenerRegistry.notify(AddedToScheduledRoomNotifier(roomInfo))
    }

    override fun onConferenceDidCancelled(
        conferenceInfo: ConferenceInfo,
        reason: ConferenceCancelReason,
        operateUser: UserInfo
    ) {
        // The room is always removed from the list, whatever the reason, but listeners are told
        // only when it is not the current room. For example, with current room "A", cancelling "B"
        // with REMOVED_FROM_ATTENDEES fires RemovedFromScheduledRoomNotifier. Any reason for "A"
        // fires nothing, and so does any other reason for "B".
        val currentRoomId = roomStore.roomInfo.value.roomID
        val roomId = conferenceInfo.basicRoomInfo.roomId
        val isCurrentRoom = (currentRoomId == roomId)

        roomStore.users.update { list -> list.filterNot { it.roomID == roomId } }

        if (isCurrentRoom && reason == ConferenceCancelReason.CANCELLED_BY_ADMIN) {
            return
        }

        if (!isCurrentRoom) {
            if (reason == ConferenceCancelReason.CANCELLED_BY_ADMIN) {
                roomStore.listenerRegistry.notify(ScheduledRoomCancelledNotifier(conferenceInfo, operateUser))
            } else if (reason == ConferenceCancelReason.REMOVED_FROM_ATTENDEES) {
                roomStore.listenerRegistry.notify(RemovedFromScheduledRoomNotifier(conferenceInfo, operateUser))
            }
        }
    }

    override fun onConferenceStatusUpdated(
        conferenceInfo: ConferenceInfo,
        status: ConferenceStatus
    ) {
        // Only RUNNING maps to RUNNING, and every other engine status becomes SCHEDULED. The
        // result is written to the matching list entry and, if the IDs match, to the current room.
        val atomicStatus = when (status) {
            ConferenceStatus.RUNNING -> RoomStatus.RUNNING
            else -> RoomStatus.SCHEDULED
        }
        roomStore.users.update { list ->
            list.map {
                if (it.roomID == conferenceInfo.basicRoomInfo.roomId) it.copy(status = atomicStatus) else it
            }
        }
        roomStore.roomInfo.update {
            if (it.roomID == conferenceInfo.basicRoomInfo.roomId) {
                it.copy(status = atomicStatus)
            } else {
                it
            }
        }
    }

    /**
     * This only notifies; neither the list nor the current room changes.
     */
    override fun onConferenceWillStart(conferenceInfo: ConferenceInfo) {
        val roomInfo = toRoomInfo(conferenceInfo)
        roomStore.listenerRegistry.notify(ScheduledRoomStartingSoonNotifier(roomInfo))
    }

    override fun onConferenceInfoChanged(
        conferenceInfo: ConferenceInfo,
        modifyFlagList: List<ConferenceModifyFlag>
    ) {
        val newRoomInfo = toRoomInfo(conferenceInfo)
        // The merge starts from the current room if the IDs match, otherwise from the first list
        // entry with that ID, otherwise from the freshly converted info. This way, fields not
        // covered by the flags keep their store values.
        val oldRoomInfo = if (newRoomInfo.roomID == roomStore.roomInfo.value.roomID) {
            roomStore.roomInfo.value
        } else {
            roomStore.users.value.firstOrNull { it.roomID == newRoomInfo.roomID } ?: newRoomInfo
        }

        // Only the name and the scheduled start and end times follow the flags. For example, flags
        // [ROOM_NAME] on a stored room take the new name and keep the old times and every other
        // field.
        val updatedRoomInfo = oldRoomInfo.copy(
            roomName = if (modifyFlagList.contains(ConferenceModifyFlag.ROOM_NAME)) {
                newRoomInfo.roomName
            } else {
                oldRoomInfo.roomName
            },
            scheduledStartTime = if (modifyFlagList.contains(ConferenceModifyFlag.SCHEDULE_START_TIME)) {
                newRoomInfo.scheduledStartTime
            } else {
                oldRoomInfo.scheduledStartTime
            },
            scheduledEndTime = if (modifyFlagList.contains(ConferenceModifyFlag.SCHEDULE_END_TIME)) {
                newRoomInfo.scheduledEndTime
            } else {
                oldRoomInfo.scheduledEndTime
            }
        )

        if (newRoomInfo.roomID == roomStore.roomInfo.value.roomID) {
            roomStore.roomInfo.update { updatedRoomInfo }
        }

        // Only the first entry with that ID is replaced. A room that is neither in the list nor
        // the current room is not stored anywhere.
        roomStore.users.update { list ->
            val index = list.indexOfFirst { it.roomID == updatedRoomInfo.roomID }
            if (index == -1) {
                list
            } else {
                list.toMutableList().apply { set(index, updatedRoomInfo) }
            }
        }
    }

    override fun onScheduleAttendeesUpdated(
        conferenceInfo: ConferenceInfo,
        leftUsers: MutableList<UserInfo>,
        joinedUsers: MutableList<UserInfo>
    ) {
        // Left users are removed by userID first, then the joined users are combined through
        // mergeExcludingUsers. The same steps apply to the list entry and to the current room.
        val leftUserIds = leftUsers.map { it.userId }.toSet()
        val joinedUserInfos = joinedUsers.map { toRoomUser(it) }

        roomStore.users.update { list ->
            list.map { room ->
                if (room.roomID == conferenceInfo.basicRoomInfo.roomId) {
                    val attendees = room.scheduleAttendees.filterNot { it.userID in leftUserIds }
                    room.copy(scheduleAttendees = roomStore.mergeExcludingUsers(attendees, joinedUserInfos))
                } else {
                    room
                }
            }
        }

        roomStore.roomInfo.update {
            if (it.roomID == conferenceInfo.basicRoomInfo.roomId) {
                val attendees = it.scheduleAttendees.filterNot { user -> user.userID in leftUserIds }
                it.copy(scheduleAttendees = roomStore.mergeExcludingUsers(attendees, joinedUserInfos))
            } else {
                it
            }
        }
    }
}
