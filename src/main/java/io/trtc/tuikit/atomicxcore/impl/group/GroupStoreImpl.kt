/*
 * Implements the group store on top of the IM SDK's V2TIMManager group APIs, holding joined
 * groups, group applications and the unread application count in state flows that are exposed
 * read-only through state, plus a shared flow of group events. Many calls launch on the store's
 * scope, turn the SDK callback into a suspend call that throws OperationException on error, merge
 * the change into groupList through updateGroupInList, emit an event and then call the handler.
 * The other calls hand the SDK callback's result straight to the handler, on whatever thread the
 * SDK calls back on. Building the store registers the group listener with the SDK and starts
 * observing login status. Accepting or refusing an application needs the raw SDK application,
 * taken from the info or looked up in applicationList, so that lookup only finds entries after
 * loadApplications has filled the list.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupApplication
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GetGroupInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupCreateParams
import io.trtc.tuikit.atomicxcore.api.group.GroupEvent
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledStatus
import io.trtc.tuikit.atomicxcore.api.group.GroupInviteOption
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupState
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.GroupEventListenerImpl
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GroupStoreImpl : GroupStore() {
    val loginStore: LoginStore = LoginStore.shared

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Default
     * means handlers started from this scope are called off the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    internal val groupList = MutableStateFlow<List<GroupInfo>>(emptyList())
    internal val applicationList = MutableStateFlow<List<GroupApplicationInfo>>(emptyList())
    @JvmField internal val unreadApplicationCount = MutableStateFlow(0)

    /**
     * With no replay, a collector sees only events emitted after it subscribes. The 64-slot buffer
     * with DROP_OLDEST means tryEmit never suspends or fails, and a slow collector loses its
     * oldest pending events once the buffer is full.
     */
    private val groupEventSource = MutableSharedFlow<GroupEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Callers get read-only views of the same three mutable flows, so every write in this class
     * shows up in state at once.
     */
    override val state: GroupState = GroupState(
        joinedGroupList = groupList.asStateFlow(),
        applicationList = applicationList.asStateFlow(),
        unreadApplicationCount = unreadApplicationCount.asStateFlow()
    )

    override val groupEventFlow: SharedFlow<GroupEvent> = groupEventSource.asSharedFlow()
    /**
     * Gives code in this package the mutable source so it can emit events that reach
     * groupEventFlow subscribers.
     */
    internal val groupEventChannel get() = groupEventSource

    /**
     * Built while the store is still being constructed, with a reference to this store.
     */
    @Volatile
    private var storeListener = GroupEventListener(this)
    /**
     * This wrapper is the object handed to the SDK in init, not storeListener itself.
     */
    internal val groupListener = GroupEventListenerImpl(storeListener)
    @Volatile
    internal var listenerRegistered = false

    private var initJob: Job? = null

    /**
     * Property initializers run in declaration order before this block, so groupListener and
     * initJob are already set here. The flag records that this instance has registered with the
     * SDK.
     */
    init {
        if (!listenerRegistered) {
            V2TIMManager.getInstance().addGroupListener(groupListener)
            listenerRegistered = true
        }

        initJob?.cancel()
        // The job is kept so that a later launch can cancel the earlier login observer before
        // starting another.
        initJob = scope.launch {
            observeLoginStatus()
        }
    }

    /**
     * The SDK write comes first. Only after it succeeds is a GroupInfo carrying just the ID and
     * joinOption merged in, so the entry's other fields stay as they were. The event and then the
     * handler follow. Only OperationException is turned into onFailure.
     */
    override fun setJoinOption(groupID: String, option: GroupJoinOption, handler: CompletionHandler?) {
        scope.launch {
            try {
                setJoinOptionSuspend(groupID, option)
                updateGroupInList(GroupInfo(groupID = groupID, joinOption = option), updateAttributes = false)
                groupEventSource.tryEmit(GroupEvent.OnGroupJoinOptionUpdated(groupID, option))
                handler?.onSuccess()
            } catch (e: OperationException) {
                handler?.onFailure(e.code, e.desc)
            }
        }
    }

    /**
     * Same order as setJoinOption: SDK write, merge of inviteOption alone, event, then handler.
     */
    override fun setInviteOption(
        groupID: String,
        option: GroupInviteOption,
        handler: CompletionHandler?
    ) {
        scope.launch {
            try {
                setInviteOptionSuspend(groupID, option)
                updateGroupInList(GroupInfo(groupID = groupID,inviteOption = option), updateAttributes = false)
                groupEventSource.tryEmit(GroupEvent.OnGroupInviteOptionUpdated(groupID, option))
                handler?.onSuccess()
            } catch (e: OperationException) {
                handler?.onFailure(e.code, e.desc)
            }
        }
    }

    /**
     * The local merge takes every non-null field of groupInfo, while updateProfileSuspend sends
     * only name, notification and avatar to the SDK. Attributes are left untouched because
     * updateAttributes is false.
     */
    override fun updateProfile(groupInfo: GroupInfo, handler: CompletionHandler?) {
        scope.launch {
            try {
                updateProfileSuspend(groupInfo)
                updateGroupInList(groupInfo, updateAttributes = false)
                groupEventSource.tryEmit(GroupEvent.OnGroupProfileUpdated(groupInfo))
                handler?.onSuccess()
            } catch (e: OperationException) {
                handler?.onFailure(e.code, e.desc)
            }
        }
    }

    /**
     * Merges only isAllMuted after the SDK succeeds. Unlike the other setters here, it emits no
     * group event.
     */
    override fun muteAllMembers(groupID: String, isMuted: Boolean, handler: CompletionHandler?) {
        scope.launch {
            try {
                muteAllMembersSuspend(groupID, isMuted)
                updateGroupInList(GroupInfo(groupID = groupID, isAllMuted = isMuted), updateAttributes = false)
                handler?.onSuccess()
            } catch (e: OperationException) {
                handler?.onFailure(e.code, e.desc)
            }
        }
    }

    /**
     * The metric is reported synchronously, before the coroutine starts.
     */
    override fun loadJoinedGroups(handler: CompletionHandler?) {
        DataReport.reportAtomicMetrics(AtomicMetrics.GROUP)
        scope.launch {
            try {
                // The coroutine suspends until the SDK calls back. onError resumes with an
                // OperationException, which the catch below passes to the handler.
                val groups = suspendCancellableCoroutine<List<GroupInfo>> { continuation ->
                    V2TIMManager.getGroupManager().getJoinedGroupList(object : V2TIMValueCallback<List<V2TIMGroupInfo>> {
                        override fun onSuccess(v2TIMGroupInfos: List<V2TIMGroupInfo>) {
                            continuation.resume(v2TIMGroupInfos.map { it.toGroupInfo() })
                        }

                        override fun onError(code: Int, desc: String) {
                            continuation.resumeWithException(OperationException(code, desc))
                        }
                    })
                }
                // Replaces the whole list instead of merging, so entries for groups no longer in
                // the SDK's result disappear.
                groupList.value = groups
                handler?.onSuccess()
            } catch (e: OperationException) {
                handler?.onFailure(e.code, e.desc)
            }
        }
    }

    /**
     * No coroutine is used. The local count is zeroed only after the SDK confirms, and the handler
     * runs on the SDK's callback thread.
     */
    override fun clearApplicationUnreadCount(handler: CompletionHandler?) {
        V2TIMManager.getGroupManager().setGroupApplicationRead(object : V2TIMCallback {
            override fun onSuccess() {
                unreadApplicationCount.value = 0
                handler?.onSuccess()
            }

            override fun onError(code: Int, desc: String) {
                handler?.onFailure(code, desc)
            }
        })
    }

    /**
     * Only forwards the SDK result. groupList is not changed by this method.
     */
    override fun quitGroup(groupID: String, handler: CompletionHandler?) {
        V2TIMManager.getInstance().quitGroup(groupID, object : V2TIMCallback {
            override fun onSuccess() {
                handler?.onSuccess()
            }

            override fun onError(code: Int, desc: String) {
                handler?.onFailure(code, desc)
            }
        })
    }

    /**
     * Like quitGroup, it only forwards the SDK result and leaves groupList unchanged.
     */
    override fun dismissGroup(groupID: String, handler: CompletionHandler?) {
        V2TIMManager.getInstance().dismissGroup(groupID, object : V2TIMCallback {
            override fun onSuccess() {
                handler?.onSuccess()
            }

            override fun onError(code: Int, desc: String) {
                handler?.onFailure(code, desc)
            }
        })
    }

    override fun getGroupInfo(groupID: String, completion: GetGroupInfoCompletionHandler) {
        DataReport.reportAtomicMetrics(AtomicMetrics.GROUP)
        // An empty ID is rejected synchronously on the caller's thread, before any SDK call or
        // coroutine.
        if (groupID.isEmpty()) {
            completion.onFailure(6017, "groupID is empty")
            return
        }
        scope.launch {
            try {
                val groupInfo = suspendCancellableCoroutine<GroupInfo?> { continuation ->
                    V2TIMManager.getGroupManager().getGroupsInfo(
                        arrayListOf(groupID),
                        object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
                            override fun onSuccess(v2TIMGroupInfoResults: List<V2TIMGroupInfoResult>) {
                                // The SDK is asked for a single ID, so only the first result is
                                // used. An empty result list or a result without groupInfo gives
                                // null.
                                continuation.resume(v2TIMGroupInfoResults.getOrNull(0)?.groupInfo?.toGroupInfo())
                            }

                            override fun onError(code: Int, desc: String) {
                                continuation.resumeWithException(OperationException(code, desc))
                            }
                        }
                    )
                }
                // A null result is neither merged nor announced. The caller still gets success
                // with a GroupInfo carrying only the requested ID, so an SDK result list that came
                // back empty reaches completion as GroupInfo(groupID = groupID).
                if (groupInfo != null) {
                    updateGroupInList(groupInfo, updateAttributes = false)
                    groupEventSource.tryEmit(GroupEvent.OnGroupProfileUpdated(groupInfo))
                }
                completion.onSuccess(groupInfo ?: GroupInfo(groupID = groupID))
            } catch (e: OperationException) {
                completion.onFailure(e.code, e.desc)
            }
        }
    }

    override fun loadGroupAttributes(groupID: String, keys: List<String>?, handler: CompletionHandler?) {
        scope.launch {
            try {
                // A null keys list is passed to the SDK unchanged, and a null attribute map from
                // the SDK becomes an empty map.
                val attributes = suspendCancellableCoroutine<Map<String, String>> { continuation ->
                    V2TIMManager.getGroupManager().getGroupAttributes(groupID, keys,
                        object : V2TIMValueCallback<Map<String, String>> {
                            override fun onSuccess(v2TIMGroupAttributes: Map<String, String>?) {
                                continuation.resume(v2TIMGroupAttributes ?: emptyMap())
                            }

                            override fun onError(code: Int, desc: String) {
                                continuation.resumeWithException(OperationException(code, desc))
                            }
                        }
                    )
                }
                groupList.update { currentList ->
                    val currentGroup = currentList.firstOrNull { it.groupID == groupID }
                    // Map addition lets loaded values win on shared keys and keeps keys that were
                    // not loaded. For example, an existing {a=1, b=2} plus a loaded {b=3} gives
                    // {a=1, b=3}.
                    val updatedGroup = (currentGroup ?: GroupInfo(groupID = groupID))
                        .copy(groupAttributes = (currentGroup?.groupAttributes ?: emptyMap()) + attributes)
                    // The merge runs inside update, so it is retried against the latest list when
                    // another write lands first.
                    if (currentGroup == null) {
                        // A group not yet in the list is appended carrying only its ID and the
                        // loaded attributes.
                        currentList + updatedGroup
                    } else {
                        currentList.map { if (it.groupID == groupID) updatedGroup else it }
                    }
                }
                handler?.onSuccess()
            } catch (e: OperationException) {
                handler?.onFailure(e.code, e.desc)
            }
        }
    }

    override fun createGroup(
        params: GroupCreateParams,
        completion: CreateGroupCompletionHandler
    ) {
        // Only type, name, ID and avatar are copied from params. groupType is sent as the enum's
        // value.
        val v2Info = V2TIMGroupInfo().apply {
            groupType = params.groupType.value
            groupName = params.groupName
            groupID = params.groupID
            faceUrl = params.avatarURL
        }
        V2TIMManager.getGroupManager().createGroup(
            v2Info,
            params.memberList?.map { memberID -> V2TIMCreateGroupMemberInfo().apply {
                userID = memberID
                // Plain member role in the IM SDK
                role = 200
            } },
            object : V2TIMValueCallback<String> {
                override fun onSuccess(groupID: String?) {
                    // A null group ID from the SDK reaches the caller as an empty string.
                    completion.onSuccess(groupID ?: "")
                }
                override fun onError(code: Int, desc: String) {
                    completion.onFailure(code, desc)
                }
            }
        )
    }

    override fun acceptApplication(
        info: GroupApplicationInfo,
        handler: CompletionHandler?
    ) {
        // The raw SDK object is required by the SDK call. Without it the request fails
        // synchronously and the SDK is never called.
        val raw = info.rawApplication ?: findRawApplication(info)
        if (raw == null) {
            handler?.onFailure(6017,
                "rawApplication is null")
            return
        }
        V2TIMManager.getGroupManager().acceptGroupApplication(
            raw,
            info.requestMsg,
            object : V2TIMCallback {
                override fun onSuccess() {
                    // Every entry with a matching applicationID is marked as handled by this user.
                    // unreadApplicationCount is not changed.
                    applicationList.value = applicationList.value.map {
                        if (it.applicationID == info.applicationID) it.copy(handledStatus = GroupApplicationHandledStatus.BY_MYSELF) else it
                    }
                    handler?.onSuccess()
                }
                override fun onError(code: Int, desc: String) {
                    handler?.onFailure(code, desc)
                }
            }
        )
    }

    override fun refuseApplication(
        info: GroupApplicationInfo,
        handler: CompletionHandler?
    ) {
        // Uses the same raw lookup and synchronous failure as acceptApplication.
        val raw = info.rawApplication ?: findRawApplication(info)
        if (raw == null) {
            handler?.onFailure(6017, "rawApplication is null")
            return
        }
        V2TIMManager.getGroupManager().refuseGroupApplication(
            raw,
            info.requestMsg,
            object : V2TIMCallback {
                override fun onSuccess() {
                    // A refusal records the same BY_MYSELF status as an acceptance, so the status
                    // alone does not show which of the two happened.
                    applicationList.value = applicationList.value.map {
                        if (it.applicationID == info.applicationID) it.copy(handledStatus = GroupApplicationHandledStatus.BY_MYSELF) else it
                    }
                    handler?.onSuccess()
                }
                override fun onError(code: Int, desc: String) {
                    handler?.onFailure(code, desc)
                }
            }
        )
    }

    override fun changeOwner(
        groupID: String,
        newOwnerID: String,
        handler: CompletionHandler?
    ) {
        // An empty ID fails synchronously before the SDK is called.
        if (groupID.isEmpty()) {
            handler?.onFailure(6017, "groupID is empty")
            return
        }
        scope.launch {
            try {
                transferOwnerSuspend(groupID, newOwnerID)
                // Only groupOwner is merged. selfRole in the entry is not changed here.
                updateGroupInList(GroupInfo(groupID = groupID, groupOwner = newOwnerID), updateAttributes = false)
                groupEventSource.tryEmit(GroupEvent.OnGroupOwnerUpdated(groupID, newOwnerID))
                handler?.onSuccess()
            } catch (e: OperationException) {
                handler?.onFailure(e.code, e.desc)
            }
        }
    }

    override fun joinGroup(groupID: String, reason: String?, handler: CompletionHandler?) {
        // The SDK takes a non-null reason, so a null one is sent as an empty string. groupList is
        // not updated on success.
        val v2Reason = reason ?: ""
        V2TIMManager.getInstance().joinGroup(groupID, v2Reason,
            object : V2TIMCallback {
                override fun onSuccess() {
                    handler?.onSuccess()
                }
                override fun onError(code: Int, desc: String) {
                    handler?.onFailure(code, desc)
                }
            }
        )
    }

    override fun loadApplications(handler: CompletionHandler?) {
        var unreadCount = 0
        V2TIMManager.getGroupManager().getGroupApplicationList(
            object : V2TIMValueCallback<V2TIMGroupApplicationResult> {
                override fun onSuccess(result: V2TIMGroupApplicationResult) {
                    // Both the list and the unread count are replaced outright from the SDK
                    // result. Neither is changed when the call fails.
                    applicationList.value = result.groupApplicationList.map { it.toGroupApplicationInfo() }
                    unreadCount = result.unreadCount
                    unreadApplicationCount.value = unreadCount
                    handler?.onSuccess()
                }
                override fun onError(code: Int, desc: String) {
                    handler?.onFailure(code, desc)
                }
            }
        )
    }

    /**
     * Like the other suspend helpers below, it resumes with Unit on success and throws
     * OperationException with the SDK's code and description on error.
     */
    internal suspend fun transferOwnerSuspend(groupID: String, newOwnerID: String) {
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getGroupManager().transferGroupOwner(groupID, newOwnerID, object : V2TIMCallback {
                override fun onSuccess() {
                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    continuation.resumeWithException(OperationException(code, desc))
                }
            })
        }
    }

    internal suspend fun muteAllMembersSuspend(groupID: String, isMuted: Boolean) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val v2Info = V2TIMGroupInfo()
            v2Info.groupID = groupID
            v2Info.isAllMuted = isMuted
            V2TIMManager.getGroupManager().setGroupInfo(v2Info, object : V2TIMCallback {
                override fun onSuccess() {
                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    continuation.resumeWithException(OperationException(code, desc))
                }
            })
        }
    }

    private suspend fun setInviteOptionSuspend(groupID: String, option: GroupInviteOption) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val v2Info = V2TIMGroupInfo()
            v2Info.groupID = groupID
            // The SDK receives the enum's value in groupApproveOpt.
            v2Info.groupApproveOpt = option.value
            V2TIMManager.getGroupManager().setGroupInfo(v2Info, object : V2TIMCallback {
                override fun onSuccess() {
                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    continuation.resumeWithException(OperationException(code, desc))
                }
            })
        }
    }

    private suspend fun setJoinOptionSuspend(groupID: String, option: GroupJoinOption) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val v2Info = V2TIMGroupInfo()
            v2Info.groupID = groupID
            // The SDK receives the enum's value in groupAddOpt.
            v2Info.groupAddOpt = option.value
            V2TIMManager.getGroupManager().setGroupInfo(v2Info, object : V2TIMCallback {
                override fun onSuccess() {
                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    continuation.resumeWithException(OperationException(code, desc))
                }
            })
        }
    }

    private suspend fun updateProfileSuspend(groupInfo: GroupInfo) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val v2Info = V2TIMGroupInfo()
            v2Info.groupID = groupInfo.groupID
            // Null fields are skipped, so their setters are never called on the request object.
            groupInfo.groupName?.let { v2Info.groupName = it }
            groupInfo.notification?.let { v2Info.notification = it }
            groupInfo.avatarURL?.let { v2Info.faceUrl = it }
            V2TIMManager.getGroupManager().setGroupInfo(v2Info, object : V2TIMCallback {
                override fun onSuccess() {
                    continuation.resume(Unit)
                }

                override fun onError(code: Int, desc: String) {
                    continuation.resumeWithException(OperationException(code, desc))
                }
            })
        }
    }

    /**
     * SDK integers for type, add option, approve option and role are converted with each enum's
     * parse. groupAttributes is not set by this mapping.
     */
    internal fun V2TIMGroupInfo.toGroupInfo(): GroupInfo {
        return GroupInfo(
            groupID = groupID,
            groupName = groupName,
            avatarURL = faceUrl,
            groupType = GroupType.parse(groupType),
            notification = notification,
            joinOption = GroupJoinOption.parse(groupAddOpt),
            inviteOption = GroupInviteOption.parse(groupApproveOpt),
            memberCount = memberCount,
            isAllMuted = isAllMuted,
            groupOwner = owner,
            selfRole = GroupMemberRole.parse(role)
        )
    }

    // Merges non-null fields into an existing entry or appends a new one;
    // attributes are replaced only when updateAttributes is set.
    fun updateGroupInList(groupInfo: GroupInfo, updateAttributes: Boolean) {
        // The find and the rebuild both run inside update, so the merge is redone against the
        // latest list if another write lands first.
        groupList.update { currentList ->
            val existingIndex = currentList.indexOfFirst { it.groupID == groupInfo.groupID }
            if (existingIndex == -1) {
                // A new entry is appended exactly as given, including its groupAttributes,
                // whatever updateAttributes says.
                currentList + groupInfo
            } else {
                currentList.map {
                    if (it.groupID == groupInfo.groupID) {
                        // Because each field uses ?:, a null in the incoming info keeps the old
                        // value, so a field cannot be cleared through this merge. For example, an
                        // entry {name "A", owner "u1"} merged with GroupInfo(groupID, groupOwner =
                        // "u2") becomes {name "A", owner "u2"}. If the same ID appears more than
                        // once, each copy is updated.
                        it.copy(
                            groupName = groupInfo.groupName ?: it.groupName,
                            avatarURL = groupInfo.avatarURL ?: it.avatarURL,
                            groupType = groupInfo.groupType ?: it.groupType,
                            notification = groupInfo.notification ?: it.notification,
                            joinOption = groupInfo.joinOption ?: it.joinOption,
                            inviteOption = groupInfo.inviteOption ?: it.inviteOption,
                            memberCount = groupInfo.memberCount ?: it.memberCount,
                            isAllMuted = groupInfo.isAllMuted ?: it.isAllMuted,
                            groupOwner = groupInfo.groupOwner ?: it.groupOwner,
                            selfRole = groupInfo.selfRole ?: it.selfRole,
                            groupAttributes = if (updateAttributes) groupInfo.groupAttributes else it.groupAttributes
                        )
                    } else it
                }
            }
        }
    }

    fun removeGroupFromList(groupID: String) {
        // Drops every entry with this ID. If the ID is not in the list, the list content stays the
        // same.
        groupList.update { currentList -> currentList.filter { it.groupID != groupID } }
    }

    private fun findRawApplication(info: GroupApplicationInfo): V2TIMGroupApplication? {
        // Matches by applicationID or by the group, sender and receiver triple, and takes the
        // first match. The result is null when nothing matches or when the match carries no raw
        // application.
        return applicationList.value.firstOrNull {
            it.applicationID == info.applicationID ||
                    (it.groupID == info.groupID && it.fromUser == info.fromUser && it.toUser == info.toUser)
        }?.rawApplication
    }

    fun updateSelfRole(groupID: String, role: GroupMemberRole) {
        // Unlike updateGroupInList, an unknown group is not appended. The call simply does
        // nothing.
        if (groupList.value.none { it.groupID == groupID }) return
        groupList.update { currentList ->
            currentList.map {
                if (it.groupID == groupID) it.copy(selfRole = role) else it
            }
        }
    }

    /**
     * Declared on a nullable receiver, so a null member gives an empty userID and null nickname
     * and avatar.
     */
    fun V2TIMGroupMemberInfo?.toGroupMember(): GroupMember {
        return GroupMember(
            userID = this?.userID.orEmpty(),
            nickname = this?.nickName,
            avatarURL = this?.faceUrl
        )
    }

}
