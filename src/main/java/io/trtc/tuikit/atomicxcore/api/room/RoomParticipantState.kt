package io.trtc.tuikit.atomicxcore.api.room

import kotlinx.coroutines.flow.StateFlow

/**
 * Room participant state.
 */
data class RoomParticipantState(
    /** Complete participant list */
    val participantList: StateFlow<List<ParticipantInfo>>,
    /** Participant list pagination cursor */
    val participantListCursor: StateFlow<String?>,
    /** Audience list */
    val audienceList: StateFlow<List<RoomUser>>,
    /** Audience list pagination cursor */
    val audienceListCursor: StateFlow<String?>,
    /** Admin list */
    val adminList: StateFlow<List<ParticipantInfo>>,
    /** Message-disabled user list */
    val messageDisabledUserList: StateFlow<List<ParticipantInfo>>,
    /** Participants publishing video */
    val participantListWithVideo: StateFlow<List<ParticipantInfo>>,
    /** User ids publishing screen share */
    val participantWithScreen: StateFlow<String?>,
    /** Pending device applications */
    val pendingDeviceApplications: StateFlow<List<RoomMediaInvitation>>,
    /** Pending device invitations */
    val pendingDeviceInvitations: StateFlow<List<RoomMediaInvitation>>,
    /** User ids currently speaking */
    val speakingUsers: StateFlow<Map<String, String>>,
    /** Network quality per user id */
    val networkQualities: StateFlow<Map<String, Any>>,
    val pendingParticipantList: StateFlow<List<ParticipantInfo>>,
    /** Local participant snapshot */
    val localParticipant: StateFlow<ParticipantInfo?>
)
