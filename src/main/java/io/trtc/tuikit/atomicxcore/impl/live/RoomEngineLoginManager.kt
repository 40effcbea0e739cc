/*
 * Keeps the room engine logged in alongside the app-level login store. startAutoLogin logs the
 * room engine in at once when the store already reports LOGINED. It then replaces any running
 * collector with a new one that follows the store's login status on the main dispatcher. What
 * happens on each status change is left to LoginStatusCollector.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.login.LoginStoreImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object RoomEngineLoginManager {
    val logger = LogFactory.createLogger("RoomEngineLogin", "file", "AtomicXCore-Live", "RoomEngineLogin")

    /**
     * Held so the next startAutoLogin call can cancel the previous collector before launching
     * another.
     */
    var autoLoginJob: Job? = null
    var loginListener: LoginParam? = null

    fun startAutoLogin() {
        logger.log(0, "API: startAutoLogin called")
        // The cast throws if LoginStore.shared is not a LoginStoreImpl.
        val loginStore = LoginStore.shared as LoginStoreImpl
        if (loginStore.loginState.loginStatus.value == LoginStatus.LOGINED) {
            val applicationContext = loginStore.appContext
            val sdkAppId = loginStore.sdkAppID
            val userId = loginStore.currentUserID
            val userSig = loginStore.currentUserSig
            logger.log(0, "API: login room engine with userId=$userId")
            // The adapter receives a LoginRoomEngineAction carrying the same credentials and a
            // LoginFailedCallback, both bound to this manager.
            TUIRoomEngine.login(
                applicationContext,
                sdkAppId,
                userId,
                userSig,
                CompletionHandlerAdapter(
                    null,
                    LoginRoomEngineAction(this, sdkAppId, userId, userSig, applicationContext),
                    LoginFailedCallback(this)
                )
            )
        }
        autoLoginJob?.cancel()
        // Keep following the login status for as long as the job runs.
        autoLoginJob = CoroutineScope(Dispatchers.Main).launch {
            loginStore.loginState.loginStatus.collect(LoginStatusCollector(this@RoomEngineLoginManager, loginStore))
        }
    }
}
