/*
 * Holds one group's member list as a StateFlow and runs each public request as a coroutine on the
 * main dispatcher that calls the IM SDK group manager. Remote calls are wrapped in
 * suspendCancellableCoroutine and resumed by per-operation callback objects. Fetched members are
 * converted to GroupMember and appended by mergeMembers without repeating a user ID already in the
 * list. Group and friend listeners that hold this store are registered with the SDK when the store
 * is constructed.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GetMemberInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberFilterRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberState
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.FriendListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.GroupEventListenerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

class GroupMemberStoreImpl(internal val groupID: String) : GroupMemberStore() {
    /**
     * Every public method launches into this scope, so it returns at once and the work starts on
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * The mutable list is internal so other classes in the module can write it, while callers of
     * state only get the read-only view.
     */
    internal val members = MutableStateFlow<List<GroupMember>>(emptyList())
    internal val isLoading = MutableStateFlow(false)

    override val state = GroupMemberState(
        memberList = members.asStateFlow(),
        hasMoreMembers = isLoading.asStateFlow()
    )

    /**
     * Starts at 0; this class never assigns it itself.
     */
    var lastUpdate: Long = 0

    @Volatile
    private var groupListener = GroupListener(this)
    @Volatile
    private var friendListener = FriendInfoListener(this)

    companion object {
        // Filter value sent to getGroupMemberList when GroupMemberFilterRole.ALL is requested.
        private const val ALL_ROLES_FLAG = 0
    }

    /**
     * The listeners are wrapped in adapters here, and the SDK receives the adapters rather than
     * the raw listener objects.
     */
    init {
        val friendListenerAdapter = FriendListenerAdapter(friendListener)
        val groupV2Listener = GroupEventListenerImpl(groupListener)

        V2TIMManager.getInstance().addGroupListener(groupV2Listener)
        V2TIMManager.getFriendshipManager().addFriendListener(friendListenerAdapter)
    }

    /**
     * Suspends until AddGroupMembersCallback resumes cont. Cancelling the caller stops the wait
     * but does not withdraw a request already sent, because no cancellation handler is registered.
     */
    internal suspend fun inviteMembers(userIDs: List<String>): Unit = suspendCancellableCoroutine { cont ->
        V2TIMManager.getGroupManager().inviteUserToGroup(groupID, userIDs, AddGroupMembersCallback(cont))
    }

    override fun addMember(userIDList: List<String>, handler: CompletionHandler?) {
        // The handler is passed to GroupBatchAction, which runs inside the launched coroutine
        // after addMember has returned.
        scope.launch {  GroupBatchAction(this@GroupMemberStoreImpl, userIDList, handler)() }
    }

    internal suspend fun fetchMemberList(
        role: GroupMemberFilterRole,
        nextSeq: Long
    ): List<GroupMember> = suspendCancellableCoroutine { cont ->
        val filterRole = when (role) {
            // Each public filter role maps to an SDK filter constant. For example, MEMBER with
            // nextSeq 0 requests the first page of common members.
            GroupMemberFilterRole.OWNER  -> V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER
            GroupMemberFilterRole.ADMIN  -> V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN
            GroupMemberFilterRole.MEMBER -> V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON
            GroupMemberFilterRole.ALL    -> ALL_ROLES_FLAG
        }
        // The requested role and this store are passed to MemberListCallback together with cont,
        // which it resumes with the page.
        V2TIMManager.getGroupManager().getGroupMemberList(
            groupID, filterRole, nextSeq, MemberListCallback(role, this, cont)
        )
    }

    /**
     * Any failure other than cancellation comes back as null; cancellation propagates.
     */
    internal suspend fun fetchMemberListOrNull(
        role: GroupMemberFilterRole,
        nextSeq: Long
    ): List<GroupMember>? = try { fetchMemberList(role, nextSeq) } catch (e: CancellationException) { throw e } catch (_: Throwable) { null }

    override fun deleteMember(userIDList: List<String>, handler: CompletionHandler?) {
        // The handler goes to MemberOperationCoroutine, run inside the launched coroutine.
        scope.launch { MemberOperationCoroutine(this@GroupMemberStoreImpl, userIDList, handler)() }
    }

    override fun getMemberInfo(userIDList: List<String>, completion: GetMemberInfoCompletionHandler) {
        scope.launch {  GetMemberInfoCoroutine(this@GroupMemberStoreImpl, userIDList, completion)() }
    }

    override fun loadMembers(roleList: List<GroupMemberFilterRole>, handler: CompletionHandler?) {
        // Metrics are reported only on the initial load, not when loadMoreMembers is called.
        DataReport.reportAtomicMetrics(AtomicMetrics.GROUP_MEMBER)
        scope.launch {  loadMembersByRoles(roleList, handler) }
    }

    override fun loadMoreMembers(handler: CompletionHandler?) {
        scope.launch { loadNextMemberPage(handler) }
    }

    override fun muteMember(userID: String, muteSeconds: Long, handler: CompletionHandler?) {
        scope.launch {  muteGroupMember(userID, muteSeconds, handler) }
    }

    override fun setMemberRole(userID: String, role: GroupMemberRole, handler: CompletionHandler?) {
        scope.launch {  setGroupMemberRole(userID, role, handler) }
    }

    override fun setSelfNameCard(nameCard: String, handler: CompletionHandler?) {
        scope.launch {  updateSelfNameCard(nameCard, handler) }
    }

    /**
     * Same suspend-and-resume pattern as inviteMembers, sending an empty string as the reason.
     */
    internal suspend fun kickMembers(userIDs: List<String>): Unit = suspendCancellableCoroutine { cont ->
        V2TIMManager.getGroupManager().kickGroupMember(
            groupID, userIDs, "", 0,
            DeleteGroupMembersCallback(cont)
        )
    }

    internal suspend fun muteGroupMember2(userId: String, muteSeconds: Long): Unit = suspendCancellableCoroutine { cont ->
        val seconds = muteSeconds.toInt()
        V2TIMManager.getGroupManager().muteGroupMember(groupID, userId, seconds, MuteGroupMemberCallback(cont))
    }

    internal suspend fun setMemberRoleRemote(userId: String, role: GroupMemberRole): Unit =
        suspendCancellableCoroutine { cont ->
        V2TIMManager.getGroupManager().setGroupMemberRole(groupID, userId, role.value, SetGroupNoticeCallback(cont))
    }

    internal suspend fun setSelfNameCardRemote(nameCard: String): Unit = suspendCancellableCoroutine { cont ->
        val groupMemberFullInfo = V2TIMGroupMemberFullInfo().apply {
            // With no logged-in user, the user ID falls back to an empty string.
            userID = V2TIMManager.getInstance().loginUser ?: ""
            this.nameCard = nameCard
        }
        // Only userID and nameCard are filled in on the info object sent to setGroupMemberInfo.
        V2TIMManager.getGroupManager().setGroupMemberInfo(groupID, groupMemberFullInfo, ClearGroupMessagesCallback(cont))
    }

    // Appends members that are not yet in the list; retries until the atomic update succeeds.
    internal fun mergeMembers(list: List<V2TIMGroupMemberInfo>) {
        // compareAndSet compares by equality against the snapshot read just before. If another
        // writer changed the list in between, the loop recomputes from the newer value.
        while (true) {
            val current = members.value
            // Example: current [a, b] and list [b, c, c] give newOnes [c, c], because duplicates
            // inside list itself are not filtered.
            val existed = current.map { it.userID }.toSet()
            val newOnes = list
                .filter { it.userID !in existed }
                .map { info -> toGroupMember(info) }
            // Reusing current when nothing is new stores an equal value, which StateFlow does not
            // emit again.
            val newList = if (newOnes.isEmpty()) current else current + newOnes
            if (members.compareAndSet(current, newList)) break
        }
    }

    /**
     * Basic fields come from any member info. Role, friend remark and mute deadline are read only
     * from the full-info subtype; otherwise GroupMember keeps its own defaults for them.
     */
    fun toGroupMember(info: V2TIMGroupMemberInfo): GroupMember {
        val member = GroupMember(
            userID = info.userID,
            avatarURL = info.faceUrl,
            nickname = info.nickName,
            nameCard = info.nameCard
        )
        if (info is V2TIMGroupMemberFullInfo) {
            member.role = GroupMemberRole.parse(info.role)
            member.friendRemark = info.friendRemark
            member.muteUntil = info.muteUntil
        }
        return member
    }

}
