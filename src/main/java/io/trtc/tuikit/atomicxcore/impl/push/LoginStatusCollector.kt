/*
 * Reacts to login status changes: on each LOGINED status it takes the manager's stored context and
 * pending config and starts a token request with them, otherwise it only logs.
 */
package io.trtc.tuikit.atomicxcore.impl.push

import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import kotlinx.coroutines.flow.FlowCollector

class LoginStatusCollector(private val manager: PushManager) : FlowCollector<LoginStatus> {
        override suspend fun emit(status: LoginStatus) {
            manager.logger.sendLog(PushManager.LEVEL_INFO, "[PushManager] loginStatus changed -> $status")
            if (status == LoginStatus.LOGINED) {
                val ctx = manager.context
                val pending = manager.pendingConfig

                if (ctx != null && pending != null) {
                    val msg = "[PushManager] LOGINED detected, consume pendingConfig and start push"
                    manager.logger.sendLog(PushManager.LEVEL_INFO, msg)

                    // Clearing the pending config before the request means a later LOGINED
                    // emission finds it null and skips, so one stored config starts at most one
                    // request.
                    manager.pendingConfig = null
                    manager.requestToken(ctx, pending)
                } else {
                    manager.logger.sendLog(PushManager.LEVEL_WARNING, "[PushManager] LOGINED but context=$ctx pending=$pending, skip")
                }
            }
        }
    }
