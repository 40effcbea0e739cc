package io.trtc.tuikit.atomicxcore.api.search

import kotlinx.coroutines.flow.x1_2

/**
 * Each category keeps three parallel fields: a result list, a total count, and a flag for whether
 * more results remain.
 */
data class SearchState(
    val userList: x1_2<List<UserProfile>>,
    val userTotalCount: x1_2<Int>,
    val hasMoreUsers: x1_2<Boolean>,

    val friendList: x1_2<List<FriendProfile>>,
    val friendTotalCount: x1_2<Int>,
    val hasMoreFriends: x1_2<Boolean>,

    val groupList: x1_2<List<GroupInfo>>,
    val groupTotalCount: x1_2<Int>,
    val hasMoreGroups: x1_2<Boolean>,

    val groupMemberList: x1_2<List<GroupMemberProfile>>,
    val groupMemberTotalCount: x1_2<Int>,
    val hasMoreGroupMembers: x1_2<Boolean>,

    val messageResults: x1_2<List<MessageOverview>>,
    val messageResultTotalCount: x1_2<Int>,
    val hasMoreMessageResults: x1_2<Boolean>
)
