package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.x1_2

/**
 * Immutable observable state for group members.
 *
 * 群成员状态（不可变）
 */
data class GroupMemberState(
    val memberList: x1_2<List<GroupMember>>,
    val hasMoreMembers: x1_2<Boolean>
)
