package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

/**
 * Immutable observable state for Group.
 *
 * 群状态（不可变）
 */
data class GroupState(
    val joinedGroupList: StateFlow<List<GroupInfo>>,
    val applicationList: StateFlow<List<GroupApplicationInfo>>,
    val unreadApplicationCount: StateFlow<Int>
)
