/*
 * Collects the login status flow into a LoginStatusCollector, seeding the last-seen status with
 * the current value so that a first emission equal to it is skipped.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import kotlin.jvm.internal.Ref

internal suspend fun GroupStoreImpl.observeLoginStatus() {
    val statusRef = Ref.ObjectRef<LoginStatus?>()
    statusRef.element = loginStore.loginState.loginStatus.value
    loginStore.loginState.loginStatus.collect(LoginStatusCollector(statusRef, this))
}
