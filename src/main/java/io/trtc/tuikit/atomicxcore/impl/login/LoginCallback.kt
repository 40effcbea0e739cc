/*
 * Handles the IM SDK's reply to a login request started by LoginStoreImpl.login. On success it
 * marks the store LOGINED before reporting to the caller, so the handler already sees LOGINED. It
 * then asks the SDK for the user's profile, which LoginUserInfoCallback stores later. On failure
 * it only logs and forwards the error, leaving the status unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus

internal class LoginCallback(
    private val loginStore: LoginStoreImpl,
    private val handler: CompletionHandler?,
    private val userID: String
) : V2TIMCallback {
    override fun onError(code: Int, desc: String?) {
        loginStore.logger.sendLog(2, "Response: login failed code=$code, desc=$desc")
        handler?.onFailure(code, desc ?: "Unknown error")
    }

    override fun onSuccess() {
        loginStore.loginStatusFlow.value = LoginStatus.LOGINED
        loginStore.logger.sendLog(0, "Response: login success")
        handler?.onSuccess()
        val callback = LoginUserInfoCallback(loginStore)
        V2TIMManager.getInstance().getUsersInfo(listOf(userID), callback)
    }
}
