package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Parameters for group creation
 */
@Parcelize
data class GroupCreateParams(
    /**
     * The type of group
     */
    var groupType: GroupType = GroupType.WORK,
    /**
     * The name of the group
     */
    var groupName: String,
    /**
     * Optional specify group ID
     */
    var groupID: String? = null,
    /**
     * Optional group avatar URL
     */
    var avatarURL: String? = null,
    /**
     * Optional list of user IDs for invitation
     */
    var memberList: List<String>? = null
) : Parcelable
