/*
 * Applies changes to the schedule attendee list of one conference to the participant store and
 * ignores updates for other rooms. Users who left are removed first. Each joined user then becomes
 * a participant with SCHEDULED status, the engine role mapped to the API role and the three stream
 * flags converted to device statuses. A scheduled entry is stored and upserted into the combined
 * flow only when the user is neither a joined participant nor invited, so both of those states
 * take precedence over scheduling.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.ParticipantRole
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus

internal class ScheduleAttendeesObserver(
    private val manager: RoomParticipantStoreImpl,
    private val roomId: String
) : TUIConferenceListManager.Observer() {
    override fun onScheduleAttendeesUpdated(
        conferenceInfo: TUIConferenceListManager.ConferenceInfo,
        leftUsers: List<TUIRoomDefine.UserInfo>,
        joinedUsers: List<TUIRoomDefine.UserInfo>
    ) {
        if (roomId == conferenceInfo.basicRoomInfo.roomId) {
            // Because removals run first, a user listed both as left and as joined ends up
            // scheduled again, unless that user is joined or invited.
            leftUsers.forEach { manager.removeScheduledParticipant(it.userId) }

            joinedUsers.forEach { userInfo ->
                // Arguments in constructor order: audio, video and screen stream status follow the role and status.
                val participant = RoomParticipant(
                    userInfo.userId,
                    userInfo.userName,
                    userInfo.avatarUrl,
                    userInfo.nameCard,
                    when (userInfo.userRole) {
                        // This when has no else branch and is used as an expression, so it must
                        // cover every engine role.
                        TUIRoomDefine.Role.ROOM_OWNER -> ParticipantRole.OWNER
                        TUIRoomDefine.Role.MANAGER -> ParticipantRole.ADMIN
                        TUIRoomDefine.Role.GENERAL_USER -> ParticipantRole.GENERAL_USER
                    },
                    RoomParticipantStatus.SCHEDULED,
                    userInfo.hasAudioStream.toDeviceStatus(),
                    userInfo.hasVideoStream.toDeviceStatus(),
                    userInfo.hasScreenStream.toDeviceStatus(),
                    userInfo.isMessageDisabled,
                    userInfo.roomCustomInfo.toStringMap()
                )

                // When the check fails, a joined or invited user gets no scheduled map entry, and
                // the existing flow entry is not changed.
                if (!manager.participantMap.containsKey(participant.userID) && !manager.invitationMap.containsKey(participant.userID)) {
                    manager.scheduledMap[participant.userID] = participant
                    manager._allParticipantsFlow.upsertById(participant, RoomParticipantIdSelector)
                }
            }
        }
    }
}
