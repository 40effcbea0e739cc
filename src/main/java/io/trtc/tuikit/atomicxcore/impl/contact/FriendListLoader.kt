/*
 * Fetches the friend list through FriendListCallback, converts each entry with the store's
 * toContactInfo, marks it as a friend, replaces the store's friendList and reports to the optional
 * handler.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.OperationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 刷新好友列表。
 */
internal class FriendListLoader(
    private val store: ContactStoreImpl,
    private val handler: CompletionHandler?
  ) {
    suspend fun load() {
      try {
        val friendList = suspendCancellableCoroutine { cont: CancellableContinuation<List<V2TIMFriendInfo>> ->
          V2TIMManager.getFriendshipManager().getFriendList(FriendListCallback(cont))
        }
        val list = friendList.map { friendInfo ->
          store.toContactInfo(friendInfo).apply {
            // Entries from the friend list are friends by definition, so the flag is forced to
            // true whatever toContactInfo produced.
            isFriend = true
          }
        }
        store.friendList.value = list
        handler?.onSuccess()
      } catch (e: OperationException) {
        handler?.onFailure(e.code, e.desc)
      }
    }
  }
