/*
 * Holds observable search results as read-only StateFlows, with a list, a total count and a
 * more-available flag for each category: users, friends, groups, group members and messages.
 */
package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import kotlinx.coroutines.flow.StateFlow

/**
 * Group members are a map from String keys to lists, unlike the flat lists of other categories,
 * and only message results carry a concrete element type.
 */
data class SearchState(
    val userList: StateFlow<List<Any>>,
    val userTotalCount: StateFlow<Int>,
    val hasMoreUsers: StateFlow<Boolean>,

    val friendList: StateFlow<List<Any>>,
    val friendTotalCount: StateFlow<Int>,
    val hasMoreFriends: StateFlow<Boolean>,

    val groupList: StateFlow<List<Any>>,
    val groupTotalCount: StateFlow<Int>,
    val hasMoreGroups: StateFlow<Boolean>,

    val groupMemberList: StateFlow<Map<String, List<Any>>>,
    val groupMemberTotalCount: StateFlow<Int>,
    val hasMoreGroupMembers: StateFlow<Boolean>,

    val messageResults: StateFlow<List<MessageOverview>>,
    val messageResultTotalCount: StateFlow<Int>,
    val hasMoreMessageResults: StateFlow<Boolean>
)
