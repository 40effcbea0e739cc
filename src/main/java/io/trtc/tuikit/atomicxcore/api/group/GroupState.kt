package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.x1_2

/**
 * Immutable observable state for Group.
 *
 * 群状态（不可变）
 */
data class GroupState(
    val joinedGroupList: x1_2<List<GroupInfo>>,
    val applicationList: x1_2<List<GroupApplicationInfo>>,
    val unreadApplicationCount: x1_2<Int>
)
