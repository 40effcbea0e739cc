/*
 * Keeps the room engine's login in step with each login status emitted by a flow. On LOGINED it
 * reads the current credentials from LoginStoreImpl. It then logs in to TUIRoomEngine, unless
 * manager.loginListener already holds the same sdkAppId, userId and userSig. A successful login
 * passes those credentials to LoginRoomEngineAction. On UNLOGIN it logs out and clears
 * manager.loginListener, the shared state that decides whether later emissions act.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.impl.common.CompletionHandlerAdapter
import io.trtc.tuikit.atomicxcore.impl.login.LoginStoreImpl
import kotlinx.coroutines.flow.FlowCollector

internal class LoginStatusCollector(
    private val manager: RoomEngineLoginManager,
    private val loginParams: LoginStoreImpl,
) : FlowCollector<LoginStatus> {

    override suspend fun emit(value: LoginStatus) {
        manager.logger.log(0, "Listener: loginStatus changed to $value")
        when (value) {
            LoginStatus.LOGINED -> {
                val activeLoginListener = manager.loginListener
                val sdkAppId = loginParams.sdkAppID
                val userID = loginParams.currentUserID
                val userSig = loginParams.currentUserSig
                // The credentials are read once at this point and captured by the success lambda,
                // so the action receives the values used for this login.
                val context = loginParams.appContext
                // Already logged in to the room engine with the same credentials
                if (activeLoginListener != null
                    && activeLoginListener.sdkAppId == sdkAppId
                    && activeLoginListener.userId == userID
                    && activeLoginListener.userSig == userSig
                ) {
                    return
                }
                manager.logger.log(0, "API: login room engine with userId=$userID")
                // A failed login is only logged. This code leaves loginListener unchanged, so the
                // next LOGINED emission tries to log in again.
                TUIRoomEngine.login(
                    context,
                    sdkAppId,
                    userID,
                    userSig,
                    CompletionHandlerAdapter(
                        onSuccess = {
                            LoginRoomEngineAction(manager, sdkAppId, userID, userSig, context)()
                        },
                        onError = { code, msg ->
                            manager.logger.log(2, "Response: login room engine failed code=$code, msg=$msg")
                        },
                    ),
                )
            }

            LoginStatus.UNLOGIN -> {
                // Logout runs only while a loginListener is set, so repeated UNLOGIN emissions do
                // nothing after the first.
                if (manager.loginListener == null) return
                manager.logger.log(0, "API: logout room engine")
                TUIRoomEngine.logout(
                    CompletionHandlerAdapter(
                        onSuccess = {
                            manager.logger.log(0, "Response: logout room engine success")
                        },
                        onError = { code, msg ->
                            manager.logger.log(2, "Response: logout room engine failed code=$code, msg=$msg")
                        },
                    ),
                )
                // loginListener is cleared right after logout is requested, without waiting for
                // the callback. A later LOGINED emission therefore logs in again even if the
                // logout failed.
                manager.loginListener = null
            }

            else -> Unit
        }
    }
}
