/*
 * Handles the SDK's reply to logout. Success sets the status to UNLOGIN before reporting to the
 * caller. Failure leaves the status unchanged and forwards the code, with a null description
 * replaced by "Unknown error". userProfileFlow is not touched here.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus

internal class LogoutCallback(
    private val loginStore: LoginStoreImpl,
    private val handler: CompletionHandler?
) : V2TIMCallback {
    override fun onError(code: Int, desc: String?) {
        loginStore.logger.sendLog(2, "Response: logout failed code=$code, desc=$desc")
        handler?.onFailure(code, desc ?: "Unknown error")
    }

    override fun onSuccess() {
        loginStore.loginStatusFlow.value = LoginStatus.UNLOGIN
        loginStore.logger.sendLog(0, "Response: logout success")
        handler?.onSuccess()
    }
}
