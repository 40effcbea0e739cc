/*
 * Forwards the shared LoginStore's login status and user profile as events through the inherited
 * dispatchEvent. dispatchCurrentState answers a one-off request by key name, while startObserving
 * collects both values on the main thread and emits each new one. A profile is sent as Gson JSON,
 * or as the string "null" when there is none.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {
    /**
     * Template key: observers copy it and change only the name, so every pushed event shares these
     * other fields.
     */
    private val baseKey = HybridListenerKey("state", "LoginStore", "", null, null)

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = LoginStore.shared.loginState
        // Key names other than these two emit nothing.
        when (key.name) {
            "loginStatus" -> {
                dispatchEvent(key, mapOf("loginStatus" to state.loginStatus.value.value))
            }
            "loginUserInfo" -> {
                val profile = state.loginUserInfo.value
                dispatchEvent(key, mapOf("loginUserInfo" to (profile?.let { sharedGson.toJson(it) } ?: "null")))
            }
        }
    }

    override fun startObserving() {
        // Each flow gets its own coroutine, so waiting on one collector does not hold up the
        // other.
        observerScope.launch(Dispatchers.Main) {
            LoginStore.shared.loginState.loginStatus.collect { status ->
                val key = baseKey.copy(name = "loginStatus")
                dispatchEvent(key, mapOf("loginStatus" to status.value))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            LoginStore.shared.loginState.loginUserInfo.collect { profile ->
                val key = baseKey.copy(name = "loginUserInfo")
                dispatchEvent(key, mapOf("loginUserInfo" to (profile?.let { sharedGson.toJson(it) } ?: "null")))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
