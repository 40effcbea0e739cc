package io.trtc.tuikit.atomicxcore.api.group

/**
 * Group event sealed class for group-related callbacks
 */
sealed class GroupEvent {

    /**
     * Receive join application
     */
    data class OnReceiveJoinApplication(
        val groupID: String,
        val member: GroupMember,
        val opReason: String? = null
    ) : GroupEvent()

    /**
     * Application processed result
     */
    data class OnApplicationProcessed(
        val groupID: String,
        val opUser: GroupMember,
        val opResult: Boolean,
        val opReason: String? = null
    ) : GroupEvent()

    /**
     * Quit from group callback
     */
    data class OnQuitFromGroup(
        val groupID: String
    ) : GroupEvent()

    /**
     * Kicked from group callback
     */
    data class OnKickedFromGroup(
        val groupID: String,
        val opUser: GroupMember
    ) : GroupEvent()

    /**
     * Group dismissed callback
     */
    data class OnGroupDismissed(
        val groupID: String,
        val opUser: GroupMember
    ) : GroupEvent()

    data class OnGroupJoinOptionUpdated(val groupID: String, val option: GroupJoinOption) : GroupEvent()

    data class OnGroupInviteOptionUpdated(val groupID: String, val option: GroupInviteOption) : GroupEvent()

    data class OnGroupProfileUpdated(val groupInfo: GroupInfo) : GroupEvent()

    data class OnGroupOwnerUpdated(val groupID: String, val newOwnerID: String) : GroupEvent()
}
