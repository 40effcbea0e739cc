package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupType

/**
 * Group search result
 *
 * Represents a group's information in search results.
 */
data class GroupSearchInfo(
    /// Group ID
    /// - Type: String
    var groupID: String = "",

    /// Group type
    /// - Type: GroupType
    var groupType: GroupType = GroupType.WORK,

    /// Group name
    /// - Type: String?
    var groupName: String? = null,

    /// Group member count
    /// - Type: Int
    var memberCount: Int = 0,

    /// Group avatar URL
    /// - Type: String?
    var groupAvatarURL: String? = null,

    /// Group introduction/notice
    /// - Type: String?
    var introduction: String? = null,

    /// Admin approval setting for joining the group
    /// - Type: GroupJoinOption
    var joinGroupApprovalType: GroupJoinOption = GroupJoinOption.FORBID,

    /// Admin approval setting for inviting to the group
    /// - Type: GroupInviteOption
    var inviteToGroupApprovalType: GroupInviteOption = GroupInviteOption.FORBID
)
