/*
 * Applies IM SDK group events to the cached member list of one group, and each callback first
 * ignores events whose group ID differs from repository.groupID. Role, mute and removal events
 * rewrite the members flow through update, which reruns the mapping if the value changed
 * concurrently. Joins and invitations go to repository.mergeMembers, the only path here that can
 * add members.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import kotlinx.coroutines.flow.update

internal class GroupListener(
    private val repository: GroupMemberStoreImpl
) : V2TIMGroupListener() {
    override fun onGrantAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
        if (groupID == repository.groupID) {
            // A set keeps each membership test cheap; listed users become ADMIN whatever role they
            // had before.
            val targetIds = memberList.map { it.userID }.toSet()
            repository.members.update { current ->
                current.map { member ->
                    if (targetIds.contains(member.userID)) {
                        member.copy(role = GroupMemberRole.ADMIN)
                    } else {
                        member
                    }
                }
            }
        }
    }

    override fun onGroupInfoChanged(groupID: String, changeInfos: List<V2TIMGroupChangeInfo?>) {
        if (groupID != repository.groupID) {
            return
        }

        changeInfos.forEach { change ->
            if (change != null && change.type == V2TIMGroupChangeInfo.V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER) {
                val newOwnerID = change.value
                // Without a new owner ID nothing is demoted, so the cached list keeps its current
                // owner.
                if (newOwnerID.isNullOrEmpty()) {
                    return@forEach
                }
                repository.members.update { current ->
                    current.map { member ->
                        when {
                            // Example: cached owner A and reported owner B give A MEMBER and B
                            // OWNER; if B is not cached, A is still demoted and no one becomes
                            // owner.
                            member.role == GroupMemberRole.OWNER && member.userID != newOwnerID -> {
                                member.copy(role = GroupMemberRole.MEMBER)
                            }

                            member.userID == newOwnerID -> {
                                member.copy(role = GroupMemberRole.OWNER)
                            }

                            else -> member
                        }
                    }
                }
            }
        }
    }

    override fun onMemberEnter(groupID: String, memberList: List<V2TIMGroupMemberInfo>) {
        if (groupID != repository.groupID) {
            return
        }
        // Raw SDK records are handed to mergeMembers unchanged; this listener does no conversion
        // itself.
        repository.mergeMembers(memberList)
    }

    override fun onMemberInfoChanged(groupID: String, changeInfoList: List<V2TIMGroupMemberChangeInfo>) {
        if (groupID != repository.groupID || changeInfoList.isEmpty()) {
            return
        }
        val changeMap = changeInfoList.associateBy { it.userID }
        // Read once, so every member in this batch gets the same base time.
        val nowTime = V2TIMManager.getInstance().serverTime
        repository.members.update { current ->
            current.map { member ->
                val change = changeMap[member.userID]
                if (change != null) {
                    // Example: server time 1000 and muteTime 60 give muteUntil 1060; a muteTime of
                    // 0 or less clears it to 0.
                    member.copy(
                        muteUntil = if (change.muteTime > 0) nowTime + change.muteTime else 0L
                    )
                } else {
                    member
                }
            }
        }
    }

    override fun onMemberInvited(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
        if (groupID != repository.groupID) {
            return
        }
        repository.mergeMembers(memberList)
    }

    override fun onMemberKicked(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
        if (groupID == repository.groupID) {
            val targetIds = memberList.map { it.userID }.toSet()
            // Kicked IDs not in the cached list are ignored, and the remaining members keep their
            // order.
            repository.members.update { current ->
                current.filterNot { targetIds.contains(it.userID) }
            }
        }
    }

    override fun onMemberLeave(groupID: String, member: V2TIMGroupMemberInfo) {
        if (groupID == repository.groupID) {
            // Removes every cached entry with the leaving user's ID.
            repository.members.update { current ->
                current.filterNot { it.userID == member.userID }
            }
        }
    }

    override fun onRevokeAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
        if (groupID == repository.groupID) {
            val targetIds = memberList.map { it.userID }.toSet()
            // Listed users drop to MEMBER regardless of their previous role.
            repository.members.update { current ->
                current.map { member ->
                    if (targetIds.contains(member.userID)) {
                        member.copy(role = GroupMemberRole.MEMBER)
                    } else {
                        member
                    }
                }
            }
        }
    }
}
