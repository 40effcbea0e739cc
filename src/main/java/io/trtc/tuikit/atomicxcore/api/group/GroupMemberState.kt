package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

/**
 * Immutable observable state for group members.
 *
 * 群成员状态（不可变）
 */
data class GroupMemberState(
    val memberList: StateFlow<List<GroupMember>>,
    val hasMoreMembers: StateFlow<Boolean>
)
