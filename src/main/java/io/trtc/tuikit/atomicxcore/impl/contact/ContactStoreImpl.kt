/*
 * Holds the contact state (friends, blacklist, friend applications and their unread count) in
 * mutable flows that are exposed read-only through ContactState, and forwards each contact
 * operation to the IM SDK friendship manager. Construction registers a friend listener with the
 * SDK and starts a login-status observer on the main-thread scope. Some operations call the SDK
 * directly with callback objects that receive the store. Others launch coroutines that suspend on
 * SDK calls through suspendCancellableCoroutine, update the local flows after success, and then
 * report to the completion handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactOnlineStatus
import io.trtc.tuikit.atomicxcore.api.contact.ContactState
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationType
import io.trtc.tuikit.atomicxcore.api.contact.GetContactInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.FriendListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import io.trtc.tuikit.atomicxcore.impl.contact.deleteFriend as deleteFriendCoroutine

internal class ContactStoreImpl : ContactStore() {

    /**
     * Coroutines launched here run on the main thread, so the state updates and completion calls
     * made inside them also run there.
     */
    internal val scope = CoroutineScope(Dispatchers.Main)

    /**
     * The backing flows are internal so that the loaders, fetchers and callback classes in this
     * module can write them directly.
     */
    internal val friendList = MutableStateFlow<List<ContactInfo>>(emptyList())
    internal val blackList = MutableStateFlow<List<ContactInfo>>(emptyList())
    @JvmField internal val friendApplications = MutableStateFlow<List<FriendApplicationInfo>>(emptyList())
    /**
     * Starts at INITIAL_COUNT, which is 0.
     */
    @JvmField internal val unreadCount = MutableStateFlow(INITIAL_COUNT)

    /**
     * These read-only views wrap the same flows, so any write to a backing flow is seen at once by
     * collectors of state.
     */
    override val state = ContactState(
        friendList = friendList.asStateFlow(),
        friendApplicationList = friendApplications.asStateFlow(),
        friendApplicationUnreadCount = unreadCount.asStateFlow(),
        blackList = blackList.asStateFlow()
    )

    /**
     * Property initializers run in declaration order, so listener must be created before
     * listenerAdapter wraps it.
     */
    @Volatile
    private var listener: FriendshipEventListener = FriendshipEventListener(this)
    internal val listenerAdapter = FriendListenerAdapter(listener)

    /**
     * Records whether listenerAdapter has been added to the friendship manager, so the init block
     * registers it at most once.
     */
    @Volatile
    internal var listenerRegistered: Boolean = false

    private var initJob: Job? = null

    /**
     * Runs after the property initializers above, so listenerAdapter and scope already exist here.
     */
    init {
        if (!listenerRegistered) {
            V2TIMManager.getFriendshipManager().addFriendListener(listenerAdapter)
            listenerRegistered = true
        }
        // Cancels any job already held in initJob before starting a new one, so this field tracks
        // at most one observer.
        initJob?.cancel()
        initJob = scope.launch {
            LoginStatusObserver(this@ContactStoreImpl).observe()
        }
    }

    /**
     * Returns immediately; ContactInfoFetcher does the work on the main scope and calls
     * completion.
     */
    override fun getContactInfo(userIDList: List<String>, completion: GetContactInfoCompletionHandler) {
        scope.launch {
            ContactInfoFetcher(this@ContactStoreImpl, userIDList, completion).fetch()
        }
    }

    override fun loadFriends(completion: CompletionHandler?) {
        // The metric is reported on each call, before the load starts.
        DataReport.reportAtomicMetrics(AtomicMetrics.CONTACT)
        scope.launch {
            FriendListLoader(this@ContactStoreImpl, completion).load()
        }
    }

    override fun loadBlackList(completion: CompletionHandler?) {
        scope.launch {
            BlackListLoader(this@ContactStoreImpl, completion).load()
        }
    }

    override fun loadFriendApplications(completion: CompletionHandler?) {
        // Unlike the loaders, this goes straight to the SDK; the callback gets the store so that
        // it can write friendApplications.
        V2TIMManager.getFriendshipManager().getFriendApplicationList(
            FriendApplicationListCallback(this, completion)
        )
    }

    override fun clearFriendApplicationUnreadCount(completion: CompletionHandler?) {
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(
            ClearUnreadCallback(this, completion)
        )
    }

    /**
     * Builds the request with addSource set to "Android" and a fixed addType of 2. The callback
     * gets only completion, so no local flow changes here.
     */
    override fun addFriend(userID: String, remark: String?, addWording: String?, completion: CompletionHandler?) {
        val application = V2TIMFriendAddApplication(userID).apply {
            this.addWording = addWording
            addSource = "Android"
            friendRemark = remark
            addType = 2
        }
        V2TIMManager.getFriendshipManager().addFriend(application, AddFriendCallback(completion))
    }

    /**
     * The extension function is imported under an alias because a plain deleteFriend(...) call
     * inside this class would resolve to this override.
     */
    override fun deleteFriend(userID: String, completion: CompletionHandler?) {
        scope.launch {
            this@ContactStoreImpl.deleteFriendCoroutine(userID, completion)
        }
    }

    /**
     * Only OperationException is turned into onFailure; blackList is not changed by this method.
     */
    override fun addToBlacklist(userID: String, completion: CompletionHandler?) {
        scope.launch {
            try {
                addToBlackListAndWait(userID)
                completion?.onSuccess()
            } catch (e: OperationException) {
                completion?.onFailure(e.code, e.message)
            }
        }
    }

    override fun removeFromBlacklist(userID: String, completion: CompletionHandler?) {
        scope.launch {
            try {
                removeFromBlacklistAndWait(userID)
                completion?.onSuccess()
            } catch (e: OperationException) {
                completion?.onFailure(e.code, e.message)
            }
        }
    }

    /**
     * The remark is written to friendList only after the SDK call succeeds, and only on entries
     * whose userID matches; if the user is not in the list, the list is left as it is.
     */
    override fun setFriendRemark(userID: String, remark: String, completion: CompletionHandler?) {
        scope.launch {
            try {
                setFriendRemarkAndWait(userID, remark)
                friendList.update { list ->
                    list.map { if (it.userID == userID) it.copy(friendRemark = remark) else it }
                }
                completion?.onSuccess()
            } catch (e: OperationException) {
                completion?.onFailure(e.code, e.message)
            }
        }
    }

    override fun acceptFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler?) {
        // Fall back to the cached application with the same user when the given info carries no raw application
        val v2Application = info.rawApplication
            ?: friendApplications.value.find { it.userID == info.userID }?.rawApplication
        // With no raw application from either source, this fails with code 6017 and the SDK is
        // never called.
        if (v2Application == null) {
            completion?.onFailure(6017, "Friend application is invalid")
            return
        }
        // Passes the fixed value 1 as the accept type.
        V2TIMManager.getFriendshipManager().acceptFriendApplication(
            v2Application,
            1,
            AcceptFriendApplicationCallback(this, info, completion)
        )
    }

    override fun refuseFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler?) {
        // Fall back to the cached application with the same user when the given info carries no raw application
        val v2Application = info.rawApplication
            ?: friendApplications.value.find { it.userID == info.userID }?.rawApplication
        if (v2Application == null) {
            completion?.onFailure(6017, "Friend application is invalid")
            return
        }
        V2TIMManager.getFriendshipManager().refuseFriendApplication(
            v2Application,
            RefuseFriendApplicationCallback(this, info, completion)
        )
    }

    /**
     * These wrappers suspend until the SDK callback resumes the continuation. Their callers catch
     * OperationException, so failures are expected to arrive as that exception.
     */
    internal suspend fun addToBlackListAndWait(userId: String) = suspendCancellableCoroutine<Unit> { continuation ->
        V2TIMManager.getFriendshipManager().addToBlackList(
            listOf(userId),
            FriendOperationResumeCallback(continuation)
        )
    }

    /**
     * Resumes with Any rather than Unit; callers discard the value.
     */
    internal suspend fun removeFromBlacklistAndWait(userId: String) = suspendCancellableCoroutine<Any> { continuation ->
        V2TIMManager.getFriendshipManager().deleteFromBlackList(
            listOf(userId),
            FriendOperationResumeCallbackSecond(continuation)
        )
    }

    internal suspend fun setFriendRemarkAndWait(userId: String, remark: String) = suspendCancellableCoroutine<Unit> { continuation ->
        V2TIMManager.getFriendshipManager().setFriendInfo(
            V2TIMFriendInfo().apply {
                this.userID = userId
                friendRemark = remark
            },
            VoidResumeCallback(continuation)
        )
    }

    /**
     * Passes the fixed value 2 as the delete type.
     */
    internal suspend fun deleteFriendAndWait(userId: String) = suspendCancellableCoroutine<Unit> { continuation ->
        V2TIMManager.getFriendshipManager().deleteFromFriendList(
            listOf(userId),
            2,
            FriendOperationResumeCallbackAlt(continuation)
        )
    }

    /**
     * Shared by the accept and refuse callbacks. A null result counts as code 0, which is success.
     * For example, a result with code 5 and a null resultInfo reports onFailure(5,
     * defaultMessage).
     */
    internal fun handleFriendApplicationResult(
        result: V2TIMFriendOperationResult?,
        info: FriendApplicationInfo,
        completion: CompletionHandler?,
        defaultMessage: String
    ) {
        val code = result?.resultCode ?: 0
        if (code == 0) {
            // Removes every cached application from that user, not only the one that was handled.
            friendApplications.value = friendApplications.value.filterNot { it.userID == info.userID }
            completion?.onSuccess()
        } else {
            completion?.onFailure(code, result?.resultInfo ?: defaultMessage)
        }
    }

    /**
     * Merges fetched profiles into friendList. Entries that are not friends are dropped first.
     * Matches keep their old avatar, nickname and aboutMe wherever the new value is null, and keep
     * their remark and online status. For example, an existing user whose incoming entry has only
     * a nickname gets that nickname and keeps its avatar. Users not in the list yet are appended
     * at the end.
     */
    internal fun mergeFriends(friends: List<ContactInfo>) {
        val friendsOnly = friends.filter { it.isFriend }
        // Returning early skips the update, so collectors see no emission when there is nothing to
        // merge.
        if (friendsOnly.isEmpty()) return
        friendList.update { existing ->
            val updatedMap = existing.toMutableList()
            for (newFriend in friendsOnly) {
                // Uses a linear search for each incoming friend, so the cost grows with both list
                // sizes.
                val index = updatedMap.indexOfFirst { it.userID == newFriend.userID }
                if (index >= 0) {
                    val old = updatedMap[index]
                    updatedMap[index] = old.copy(
                        avatarURL = newFriend.avatarURL ?: old.avatarURL,
                        nickname = newFriend.nickname ?: old.nickname,
                        aboutMe = newFriend.aboutMe ?: old.aboutMe,
                        isFriend = true
                    )
                } else {
                    updatedMap.add(newFriend)
                }
            }
            updatedMap
        }
    }

    /**
     * A null userID becomes an empty string. The online status is always UNKNOWN here.
     */
    internal fun toContactInfo(info: V2TIMFriendInfo): ContactInfo {
        val profile = info.userProfile
        return ContactInfo(
            userID = info.userID ?: "",
            avatarURL = profile?.faceUrl,
            nickname = profile?.nickName,
            aboutMe = profile?.selfSignature,
            onlineStatus = ContactOnlineStatus.UNKNOWN,
            friendRemark = info.friendRemark
        )
    }

    /**
     * The title falls back to userID when the nickname is null or empty. The SDK object is kept in
     * rawApplication so that accepting or refusing can pass it back to the SDK.
     */
    fun toFriendApplicationInfos(applications: List<V2TIMFriendApplication>): List<FriendApplicationInfo> {
        // Only applications of type 1 are kept
        return applications.filter { it.type == 1 }
            .map { app ->
                FriendApplicationInfo(
                    userID = app.userID ?: "",
                    avatarURL = app.faceUrl,
                    title = if (!app.nickname.isNullOrEmpty()) app.nickname else app.userID,
                    source = app.addSource,
                    type = FriendApplicationType.parse(app.type),
                    addWording = app.addWording,
                    rawApplication = app
                )
            }
    }

    companion object {
        private const val INITIAL_COUNT = 0
    }
}
