/*
 * Keeps GroupStoreImpl in step with IM group callbacks. Member changes in groups already held in
 * groupList start a background re-fetch through FetchGroupInfoTask on store.scope, and that
 * re-fetch writes its result into the list. Quitting, dismissal or the user's own kick remove the
 * group and emit a GroupEvent. Info and attribute changes are patched straight into the matching
 * list entry. Admin changes touch only the logged-in user's role. Events go out through tryEmit,
 * so no callback suspends.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager

import io.trtc.tuikit.atomicxcore.api.group.GetGroupInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupEvent
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import kotlinx.coroutines.flow.MutableSharedFlow

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class GroupEventListener(
    private val store: GroupStoreImpl,
) : V2TIMGroupListener() {

    override fun onMemberEnter(groupId: String, memberList: MutableList<V2TIMGroupMemberInfo>) {
        // Groups not in the cached list are ignored, so refreshes only touch tracked groups; an
        // empty member list means there is nothing to refresh.
        if (!store.groupList.value.any { it.groupID == groupId }) return
        if (memberList.isEmpty()) return
        // Launching on the store's scope lets the SDK callback return at once while the fetch
        // runs.
        store.scope.launch { refreshGroupInfo(groupId) }
    }

    override fun onMemberLeave(groupId: String, member: V2TIMGroupMemberInfo) {
        if (!store.groupList.value.any { it.groupID == groupId }) return
        store.scope.launch { refreshGroupInfo(groupId) }
    }

    override fun onMemberInvited(
        groupId: String,
        opUser: V2TIMGroupMemberInfo,
        memberList: MutableList<V2TIMGroupMemberInfo>,
    ) {
        if (!store.groupList.value.any { it.groupID == groupId }) return
        if (memberList.isEmpty()) return
        store.scope.launch { refreshGroupInfo(groupId) }
    }

    override fun onMemberKicked(
        groupId: String,
        opUser: V2TIMGroupMemberInfo?,
        memberList: MutableList<V2TIMGroupMemberInfo>,
    ) {
        // If the logged-in user is among those kicked, the group is dropped from the list and the
        // kick is told to listeners instead of the group being refreshed.
        val loginUser = V2TIMManager.getInstance().loginUser
        if (memberList.any { it.userID == loginUser }) {
            store.removeGroupFromList(groupId)
            store.groupEventChannel.emitEvent(GroupEvent.OnKickedFromGroup(groupId, with(store) { opUser.toGroupMember() }))
        } else {
            // A kick of other members only matters for tracked groups, which are re-fetched to
            // pick up the new member state.
            if (store.groupList.value.any { it.groupID == groupId }) {
                store.scope.launch { refreshGroupInfo(groupId) }
            }
        }
    }

    override fun onGroupDismissed(groupId: String?, opUser: V2TIMGroupMemberInfo?) {
        // A null id becomes an empty string, which is still passed to the removal and the event.
        val gId = groupId ?: ""
        store.removeGroupFromList(gId)
        store.groupEventChannel.emitEvent(GroupEvent.OnGroupDismissed(gId, with(store) { opUser.toGroupMember() }))
    }

    override fun onGrantAdministrator(
        groupId: String,
        opUser: V2TIMGroupMemberInfo?,
        memberList: MutableList<V2TIMGroupMemberInfo?>?,
    ) {
        val loginUser = V2TIMManager.getInstance().loginUser
        // A null list gives null, which compares unequal to true, so nothing changes; promotions
        // of other members are ignored here.
        if (memberList?.any { it?.userID == loginUser } == true) {
            store.updateSelfRole(groupId, io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole.ADMIN)
        }
    }

    override fun onRevokeAdministrator(
        groupId: String,
        opUser: V2TIMGroupMemberInfo?,
        memberList: MutableList<V2TIMGroupMemberInfo?>?,
    ) {
        val loginUser = V2TIMManager.getInstance().loginUser
        if (memberList?.any { it?.userID == loginUser } == true) {
            store.updateSelfRole(groupId, io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole.MEMBER)
        }
    }

    override fun onGroupInfoChanged(groupId: String, changeInfoList: MutableList<V2TIMGroupChangeInfo>) {
        if (!store.groupList.value.any { it.groupID == groupId }) return
        // update may rerun this lambda if the list changes concurrently, so it only builds a new
        // list from the current one.
        store.groupList.update { list ->
            list.map { group ->
                if (group.groupID != groupId) return@map group
                var updated = group
                // Changes are applied in order, each on top of the previous result
                changeInfoList.forEach { change ->
                    updated = when (change.type) {
                        1 -> updated.copy(groupName = change.value)
                        3 -> updated.copy(notification = change.value)
                        4 -> updated.copy(avatarURL = change.value)
                        // This change carries a boolean, read from boolValue rather than value.
                        8 -> updated.copy(
                            isAllMuted = change.boolValue,
                        )
                        // For an ownership change, the user becomes OWNER if named, or drops from
                        // OWNER to MEMBER otherwise. For example, a user who was OWNER, with
                        // change.value "u2" not equal to selfID, becomes MEMBER; a plain MEMBER
                        // stays MEMBER.
                        5 -> {
                            val selfID = V2TIMManager.getInstance().loginUser
                            updated.copy(
                                groupOwner = change.value,
                                selfRole = when {
                                    change.value == selfID -> io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole.OWNER
                                    updated.selfRole == io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole.OWNER ->
                                        io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole.MEMBER
                                    else -> updated.selfRole
                                },
                            )
                        }
                        11 ->
                            updated.copy(
                                joinOption = io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption.parse(change.intValue),
                            )
                        12 ->
                            updated.copy(
                                inviteOption = io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption.parse(change.intValue),
                            )
                        else -> updated
                    }
                }
                updated
            }
        }
    }

    override fun onReceiveJoinApplication(groupId: String?, opUser: V2TIMGroupMemberInfo?, opReason: String?) {
        // The pending application list is reloaded, with no completion handler, before listeners
        // hear of the new application.
        store.loadApplications(null)
        store.groupEventChannel.emitEvent(
            GroupEvent.OnReceiveJoinApplication(
                groupID = groupId ?: "",
                member = with(store) { opUser.toGroupMember() },
                opReason = if (opReason.isNullOrEmpty()) null else opReason,
            ),
        )
    }

    override fun onApplicationProcessed(
        groupId: String?,
        opUser: V2TIMGroupMemberInfo?,
        isAccept: Boolean,
        opReason: String?,
    ) {
        // Unlike a new application, a processed one does not reload the application list here.
        store.groupEventChannel.emitEvent(
            GroupEvent.OnApplicationProcessed(
                groupID = groupId ?: "",
                opUser = with(store) { opUser.toGroupMember() },
                opResult = isAccept,
                opReason = if (opReason.isNullOrEmpty()) null else opReason,
            ),
        )
    }

    /**
     * The handler does nothing, so a refresh only updates the store, and its failures are dropped
     * silently.
     */
    private suspend fun refreshGroupInfo(groupId: String) =
        FetchGroupInfoTask(store, groupId, object : GetGroupInfoCompletionHandler {
            override fun onSuccess(groupInfo: GroupInfo) {}
            override fun onFailure(code: Int, desc: String) {}
        }).run()

    /**
     * tryEmit never suspends; if the flow cannot take the event at once, it returns false and the
     * event is lost.
     */
    private fun MutableSharedFlow<GroupEvent>.emitEvent(event: GroupEvent) { tryEmit(event) }

    override fun onQuitFromGroup(groupId: String?) {
        // As with dismissal, a null id is turned into an empty string before removal and emission.
        val gId = groupId ?: ""
        store.removeGroupFromList(gId)
        store.groupEventChannel.emitEvent(GroupEvent.OnQuitFromGroup(gId))
    }

    override fun onGroupAttributeChanged(groupId: String, groupAttributeMap: Map<String, String>) {
        // The received map replaces the group's attributes as a whole instead of being merged into
        // them.
        if (!store.groupList.value.any { it.groupID == groupId }) return
        store.groupList.update { list ->
            list.map { group ->
                if (group.groupID != groupId) group
                else group.copy(groupAttributes = groupAttributeMap)
            }
        }
    }
}
