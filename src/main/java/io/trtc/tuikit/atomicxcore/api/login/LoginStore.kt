/*
 * Declares the login API: logging in and out, registering listeners, setting certificate
 * configuration and updating the signed-in user's profile. Callers observe state through the
 * StateFlows in loginState. One process-wide instance, created when the companion object
 * initializes, is exposed as shared, and every completion callback is optional.
 */
package io.trtc.tuikit.atomicxcore.api.login

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.login.LoginStoreImpl

abstract class LoginStore {

    /**
     * A plain mutable field that starts at 0; login takes its own sdkAppID argument separately.
     */
    var sdkAppID: Int = 0

    companion object {
        @JvmField
        val shared: LoginStore = LoginStoreImpl()
    }

    abstract val loginState: LoginState
    abstract fun addLoginListener(listener: LoginListener)
    abstract fun removeLoginListener(listener: LoginListener)
    abstract fun setCertificateID(config: Map<String, Any?>)
    abstract fun login(
        context: Context,
        sdkAppID: Int,
        userID: String,
        userSig: String,
        completion: CompletionHandler? = null
    )

    abstract fun logout(completion: CompletionHandler? = null)

    abstract fun setSelfInfo(userProfile: UserProfile, completion: CompletionHandler? = null)
}
