/*
 * Loads full profiles for the given user IDs, then asks the friendship manager for their relation
 * types, builds ContactInfo objects, merges them into the store and passes them to the handler.
 * Both SDK calls are wrapped in suspendCancellableCoroutine and run one after the other, because
 * the friend check needs the IDs returned by the profile query. A failed profile query ends in
 * onFailure, while a failed friend check only lowers every isFriend to false.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactOnlineStatus
import io.trtc.tuikit.atomicxcore.api.contact.GetContactInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 拉取联系人资料并补齐好友标记的流程。
 */
internal class ContactInfoFetcher(
    private val store: ContactStoreImpl,
    private val userIds: List<String>,
    private val handler: GetContactInfoCompletionHandler
) {
    suspend fun fetch() {
        try {
            val userInfos = fetchUsersInfo()
            // Profiles without a userID are left out of the friend check but still produce a
            // ContactInfo below with an empty userID.
            val ids = userInfos.mapNotNull { it.userID }
            // When the profile query returns no IDs, no friend check is made and every contact
            // gets an empty relation map.
            val friendTypeMap = if (ids.isNotEmpty()) {
                try {
                    // Any failure of the friend check other than cancellation is swallowed, not just
                    // OperationException, so profiles still return and every contact gets isFriend false.
                    checkFriends(ids)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    emptyMap()
                }
            } else {
                emptyMap()
            }
            val contactInfos = userInfos.map { userInfo ->
                val userID = userInfo.userID ?: ""
                ContactInfo(
                    userID = userID,
                    avatarURL = userInfo.faceUrl,
                    nickname = userInfo.nickName,
                    aboutMe = userInfo.selfSignature,
                    onlineStatus = ContactOnlineStatus.UNKNOWN
                ).apply {
                    // 关系类型 3 视为互为好友
                    isFriend = friendTypeMap[userID] == 3
                }
            }
            // The merge happens before the handler runs, so the store already holds these contacts
            // when onSuccess fires.
            store.mergeFriends(contactInfos)
            handler.onSuccess(contactInfos)
        } catch (e: OperationException) {
            handler.onFailure(e.code, e.desc)
        }
    }

    private suspend fun fetchUsersInfo(): List<V2TIMUserFullInfo> =
        suspendCancellableCoroutine { cont ->
            V2TIMManager.getInstance().getUsersInfo(userIds, object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                // A null result from the SDK is treated as no profiles rather than as an error.
                override fun onSuccess(result: List<V2TIMUserFullInfo>?) = cont.resume(result ?: emptyList())
                override fun onError(code: Int, desc: String?) = cont.resumeWithException(OperationException(code, desc ?: ""))
            })
        }

    private suspend fun checkFriends(ids: List<String>): Map<String, Int> =
        suspendCancellableCoroutine { cont ->
            V2TIMManager.getFriendshipManager().checkFriend(
                ids,
                2,
                FriendCheckCallback(cont)
            )
        }
}
