/*
 * Waits on the shared login status flow and hands every emitted status to a LoginStatusCollector
 * bound to this manager.
 */
package io.trtc.tuikit.atomicxcore.impl.push

import io.trtc.tuikit.atomicxcore.api.login.LoginStore

class LoginObserveJob(private val manager: PushManager) {
    suspend fun run() {
        manager.logger.sendLog(PushManager.LEVEL_INFO, "[PushManager] loginObserveJob started, waiting for LOGINED...")
        LoginStore.shared.loginState.loginStatus.collect(LoginStatusCollector(manager))
    }
}
