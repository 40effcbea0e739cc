/*
 * Reacts only to changes in login status. Entering LOGINED registers the store's friend listener.
 * Leaving LOGINED empties the cached lists and the unread count and unregisters the listener. The
 * shared statusRef holds the last seen value.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * 登录状态监听；仅在状态变化时处理，重复值直接过滤。
 */
internal class LoginStatusCollector(
    private val statusRef: Ref.ObjectRef<LoginStatus?>,
    private val store: ContactStoreImpl
  ) : FlowCollector<LoginStatus> {
    override suspend fun emit(value: LoginStatus) {
      val prev = statusRef.element
      if (value == prev) return
      statusRef.element = value

      if (value == LoginStatus.LOGINED) {
        // The listenerRegistered flag stops the same adapter from being added twice.
        if (!store.listenerRegistered) {
          V2TIMManager.getFriendshipManager().addFriendListener(store.listenerAdapter)
          store.listenerRegistered = true
        }
      } else if (prev == LoginStatus.LOGINED) {
        // 退出登录时清空本地缓存
        store.friendList.value = emptyList()
        store.friendApplications.value = emptyList()
        store.unreadCount.value = 0
        store.blackList.value = emptyList()
        // Removal is guarded by the same flag, so removeFriendListener is only called after a
        // matching registration.
        if (store.listenerRegistered) {
          V2TIMManager.getFriendshipManager().removeFriendListener(store.listenerAdapter)
          store.listenerRegistered = false
        }
      }
    }
  }
