/*
 * Mirrors conference invitation events for one room into the participant store and ignores events
 * for other rooms. An added invitation and a changed status follow the same path: the invitee
 * becomes a participant carrying the invitation status, and is stored in the invitation map and
 * upserted into the combined participants flow. A user already in the participant map is skipped,
 * so their entry as a joined participant is left untouched. Removals go to the store.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager

internal class ParticipantInvitationObserver(
    private val manager: RoomParticipantStoreImpl,
    private val roomId: String
) : TUIConferenceInvitationManager.Observer() {
    override fun onInvitationAdded(roomID: String, invitation: TUIConferenceInvitationManager.Invitation) {
        if (roomId == roomID) {
            val participant = toRoomParticipant(invitation.invitee, invitation.status)
            // Writing to the map replaces any earlier entry for the same user ID, so a repeated
            // event never leaves two map entries.
            if (!manager.participantMap.containsKey(participant.userID)) {
                manager.invitationMap[participant.userID] = participant
                manager._allParticipantsFlow.upsertById(participant, ParticipantUserIdSelector)
            }
        }
    }

    override fun onInvitationRemoved(roomID: String, invitation: TUIConferenceInvitationManager.Invitation) {
        if (roomId == roomID) {
            val userId = invitation.invitee.userId
            manager.removeInvitedParticipant(userId)
        }
    }

    override fun onInvitationStatusChanged(roomID: String, invitation: TUIConferenceInvitationManager.Invitation) {
        if (roomId == roomID) {
            val participant = toRoomParticipant(invitation.invitee, invitation.status)
            if (!manager.participantMap.containsKey(participant.userID)) {
                manager.invitationMap[participant.userID] = participant
                manager._allParticipantsFlow.upsertById(participant, ParticipantUserIdSelector)
            }
        }
    }
}
