/*
 * Seeds a shared reference with the current login status and collects the login status flow
 * through LoginStatusCollector; observe stays suspended for as long as that collection runs.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import kotlin.jvm.internal.Ref

/**
 * 观察登录状态：登录时注册好友监听，退出登录时清空缓存。
 */
internal class LoginStatusObserver(
    private val store: ContactStoreImpl
  ) {
    suspend fun observe() {
      val statusRef = Ref.ObjectRef<LoginStatus?>()
      statusRef.element = LoginStore.shared.loginState.loginStatus.value
      LoginStore.shared.loginState.loginStatus.collect(
        LoginStatusCollector(statusRef, store)
      )
    }
  }
