/*
 * Appends the next page of MEMBER-role entries to members, continuing from the sequence stored in
 * lastUpdate. It keeps isLoading true only while lastUpdate stays positive after the fetch.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

/**
 * Load next page of members.
 */
internal suspend fun GroupMemberStoreImpl.loadNextMemberPage(handler: CompletionHandler?) {
    try {
        val currentNextSeq = lastUpdate
        // When paging is off or no sequence is left, this reports success without fetching
        // anything.
        if (!isLoading.value || currentNextSeq <= 0L) {
            handler?.onSuccess()
            return
        }

        val result = fetchMemberList(GroupMemberFilterRole.MEMBER, currentNextSeq)
        
        // Merge with existing members
        val existingMembers = members.value
        val mergedResult = mutableListOf<GroupMember>()
        val userIDs = mutableSetOf<String>()

        // Existing entries come first, so a userID that is already loaded keeps its current entry
        // and the new page's copy is dropped.
        for (member in existingMembers + result) {
            val userID = member.userID
            if (userIDs.add(userID)) {
                mergedResult.add(member)
            }
        }
        
        members.value = mergedResult
        isLoading.value = lastUpdate > 0
        handler?.onSuccess()
    } catch (e: OperationException) {
        handler?.onFailure(e.errorType, e.errorMsg)
    }
}
