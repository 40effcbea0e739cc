/*
 * Declares the local user's group operations; callers reach one process-wide instance through
 * shared. Most operations report through a nullable CompletionHandler. createGroup and
 * getGroupInfo instead require non-null handlers of their own types; for createGroup, the handler
 * receives the new group's id. Callers read current data from state and receive group events from
 * groupEventFlow.
 */
package io.trtc.tuikit.atomicxcore.api.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.group.GroupStoreImpl
import kotlinx.coroutines.flow.SharedFlow

/**
 * The local user's groups: create, join, quit, dismiss, profile and options, join applications,
 * attributes, and group events.
 */
abstract class GroupStore {
    abstract val state: GroupState

    abstract val groupEventFlow: SharedFlow<GroupEvent>

    abstract fun createGroup(params: GroupCreateParams, completion: CreateGroupCompletionHandler)

    abstract fun joinGroup(groupID: String, reason: String?, handler: CompletionHandler?)

    abstract fun quitGroup(groupID: String, handler: CompletionHandler?)

    abstract fun dismissGroup(groupID: String, handler: CompletionHandler?)

    abstract fun getGroupInfo(groupID: String, completion: GetGroupInfoCompletionHandler)

    abstract fun updateProfile(groupInfo: GroupInfo, handler: CompletionHandler?)

    abstract fun changeOwner(groupID: String, newOwnerID: String, handler: CompletionHandler?)

    abstract fun setJoinOption(groupID: String, option: GroupJoinOption, handler: CompletionHandler?)

    abstract fun setInviteOption(groupID: String, option: GroupInviteOption, handler: CompletionHandler?)

    abstract fun muteAllMembers(groupID: String, isMuted: Boolean, handler: CompletionHandler?)

    abstract fun loadJoinedGroups(handler: CompletionHandler?)

    abstract fun loadGroupAttributes(groupID: String, keys: List<String>?, handler: CompletionHandler?)

    abstract fun loadApplications(handler: CompletionHandler?)

    abstract fun acceptApplication(info: GroupApplicationInfo, handler: CompletionHandler?)

    abstract fun refuseApplication(info: GroupApplicationInfo, handler: CompletionHandler?)

    abstract fun clearApplicationUnreadCount(handler: CompletionHandler?)

    /**
     * Kotlin's lazy delegate is synchronized by default, so even concurrent first accesses create
     * only one GroupStoreImpl.
     */
    companion object {
        @JvmStatic
        val shared: GroupStore by lazy { GroupStoreImpl() }
    }
}
