/*
 * Bridges hybrid login requests to two native services: each call reads its arguments from the
 * request's params map and invokes LoginStore. For login and logout it then calls TUIRoomEngine,
 * but only after the store reports success. Results return through the string callback as
 * HybridResponse success or failure payloads tagged with request.api. Every branch invokes the
 * callback exactly once, and an engine failure that follows a store success is reported as a
 * failure.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * Holds only the Context, which both login calls need; the class keeps no other state.
 */
class LoginAPI(private val context: Context) {

    fun login(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val userID = params?.get("userID") as? String ?: ""
        // JSON numbers may arrive as any Number type, so toInt() is applied: 1400000000.0 becomes
        // 1400000000, and a missing or non-numeric value falls back to 0.
        val sdkAppID = (params?.get("sdkAppID") as? Number)?.toInt() ?: 0
        val userSig = params?.get("userSig") as? String ?: ""
        LoginStore.shared.login(context, sdkAppID, userID, userSig, object : CompletionHandler {
            override fun onSuccess() {
                // After the store login succeeds, also log in to TUIRoomEngine before reporting success.
                TUIRoomEngine.login(context, sdkAppID, userID, userSig, object : TUIRoomDefine.ActionCallback {
                    override fun onSuccess() {
                        callback.invoke(HybridResponse.success(request.api))
                    }

                    override fun onError(error: TUICommonDefine.Error?, message: String?) {
                        // A null error object is reported with code -1, and a null message is sent
                        // as an empty string.
                        val code = error?.value ?: -1
                        callback.invoke(HybridResponse.failure(request.api, code, message ?: ""))
                    }
                })
            }

            // A store failure ends the call here, so TUIRoomEngine.login is never attempted.
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun logout(request: HybridRequest, callback: (String) -> Unit) {
        LoginStore.shared.logout(object : CompletionHandler {
            override fun onSuccess() {
                // After the store logout succeeds, also log out of TUIRoomEngine.
                TUIRoomEngine.logout(object : TUIRoomDefine.ActionCallback {
                    override fun onSuccess() {
                        callback.invoke(HybridResponse.success(request.api))
                    }

                    override fun onError(error: TUICommonDefine.Error?, message: String?) {
                        val code = error?.value ?: -1
                        callback.invoke(HybridResponse.failure(request.api, code, message ?: ""))
                    }
                })
            }

            // A store failure ends the call here, so TUIRoomEngine.logout is never attempted.
            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }

    fun setSelfInfo(request: HybridRequest, callback: (String) -> Unit) {
        val params = request.params
        val userProfileMap = params?.get("userProfile") as? Map<*, *>
        // The loose map is round-tripped through JSON to build a typed UserProfile, so its keys
        // must match the UserProfile fields as sharedGson maps them.
        val userProfileJson = sharedGson.toJson(userProfileMap)
        val userProfile = sharedGson.fromJson(userProfileJson, UserProfile::class.java)
        // A null result, as when userProfile is absent or not a map, fails at once with -1 without
        // touching the store.
        if (userProfile == null) {
            callback.invoke(HybridResponse.failure(request.api, -1, "userProfile is missing"))
            return
        }
        LoginStore.shared.setSelfInfo(userProfile, object : CompletionHandler {
            override fun onSuccess() {
                callback.invoke(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback.invoke(HybridResponse.failure(request.api, code, desc))
            }
        })
    }
}
