package io.trtc.tuikit.atomicxcore.api.room

import kotlinx.coroutines.flow.x1_2

/**
 * Room participant state.
 */
data class RoomParticipantState(
    /** Complete participant list */
    val participantList: x1_2<List<ParticipantInfo>>,
    /** Participant list pagination cursor */
    val participantListCursor: x1_2<String?>,
    /** Audience list */
    val audienceList: x1_2<List<ParticipantInfo>>,
    /** Audience list pagination cursor */
    val audienceListCursor: x1_2<String?>,
    /** Admin list */
    val adminList: x1_2<List<String>>,
    /** Message-disabled user list */
    val messageDisabledUserList: x1_2<List<String>>,
    /** Participants publishing video */
    val participantListWithVideo: x1_2<List<ParticipantInfo>>,
    /** User ids publishing screen share */
    val participantWithScreen: x1_2<List<String>>,
    /** Pending device applications */
    val pendingDeviceApplications: x1_2<List<RoomMediaInvitation>>,
    /** Pending device invitations */
    val pendingDeviceInvitations: x1_2<List<RoomMediaInvitation>>,
    /** User ids currently speaking */
    val speakingUsers: x1_2<List<String>>,
    /** Network quality per user id */
    val networkQualities: x1_2<Map<String, Int>>,
    val pendingParticipantList: x1_2<List<ParticipantInfo>>,
    /** Local participant snapshot */
    val localParticipant: x1_2<ParticipantInfo?>
)
