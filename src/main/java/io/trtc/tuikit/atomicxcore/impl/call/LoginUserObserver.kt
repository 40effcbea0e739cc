package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.login.LoginStore

/**
 * Observes login user info changes and updates self participant profile.
 */
class LoginUserObserver(private val store: CallStoreImpl) {

    /**
     * Suspends until the calling coroutine is cancelled or the flow completes.
     */
    suspend fun observe() {
        LoginStore.shared.loginState.loginUserInfo.collect(
            SelfProfileCollector(store)
        )
    }
}
