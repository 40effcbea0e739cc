/*
 * Rebuilds the group member list for a set of filter roles, first clearing the paging state held
 * in lastUpdate and isLoading. Each role is fetched from sequence 0, with non-MEMBER roles before
 * MEMBER. The results are merged in that order, dropping duplicates by userID, and the merged list
 * replaces members.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

/**
 * Load members filtered by multiple roles.
 */
internal suspend fun GroupMemberStoreImpl.loadMembersByRoles(roles: List<GroupMemberFilterRole>, handler: CompletionHandler?) {
    try {
        lastUpdate = 0L
        isLoading.value = false

        // An empty list, or one holding ALL, widens to OWNER, ADMIN and MEMBER; otherwise [MEMBER,
        // ADMIN, ADMIN] becomes [MEMBER, ADMIN] before sorting.
        val effectiveRoles = if (roles.isNotEmpty() && !roles.contains(GroupMemberFilterRole.ALL)) {
            roles.distinct().sortedWith(GroupMemberRoleComparator())
        } else {
            listOf(GroupMemberFilterRole.OWNER, GroupMemberFilterRole.ADMIN, GroupMemberFilterRole.MEMBER)
        }

        val mergedResult = mutableListOf<GroupMember>()
        val mergedUserIDs = mutableSetOf<String>()

        fun mergeMembers(membersToMerge: List<GroupMember>?) {
            membersToMerge?.forEach { item ->
                val userID = item.userID
                // The first entry seen for a userID wins, so a user already returned under an
                // earlier role is not added again by a later one.
                if (mergedUserIDs.add(userID)) {
                    mergedResult.add(item)
                }
            }
        }

        // Non-member roles are fetched first, plain members last
        val rest = effectiveRoles.filter { it != GroupMemberFilterRole.MEMBER }
        for (role in rest) {
            val result = fetchMemberListOrNull(role, 0L)
            mergeMembers(result)
        }

        if (effectiveRoles.contains(GroupMemberFilterRole.MEMBER)) {
            val result = fetchMemberListOrNull(GroupMemberFilterRole.MEMBER, 0L)
            mergeMembers(result)
        }

        members.value = mergedResult
        handler?.onSuccess()
    } catch (e: OperationException) {
        handler?.onFailure(e.errorType, e.errorMsg)
    }
}
