/*
 * Receives IM SDK events for the logged-in session and copies them into LoginStoreImpl's state
 * flows. When the user is kicked offline or the user signature expires, the status is set to
 * UNLOGIN first and registered LoginListeners are notified after that, so a listener reading
 * loginState already sees UNLOGIN. A profile update from the SDK replaces the whole stored
 * UserProfile, and a null update is ignored.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class LoginSdkListener(private val loginStore: LoginStoreImpl) : V2TIMSDKListener() {
    override fun onKickedOffline() {
        loginStore.loginStatusFlow.value = LoginStatus.UNLOGIN
        loginStore.listenerRegistry.notifyObservers(KickedOfflineNotifier)
    }

    override fun onSelfInfoUpdated(info: V2TIMUserFullInfo?) {
        info ?: return
        loginStore.userProfileFlow.value = UserProfile(
            userID = info.userID,
            nickname = info.nickName,
            avatarURL = info.faceUrl,
            selfSignature = info.selfSignature,
            gender = Gender.parse(info.gender),
            role = info.role,
            level = info.level,
            birthday = info.birthday,
            allowType = AllowType.parse(info.allowType),
            customInfo = info.customInfo
        )
    }

    override fun onUserSigExpired() {
        loginStore.loginStatusFlow.value = LoginStatus.UNLOGIN
        loginStore.listenerRegistry.notifyObservers(LoginExpiredNotifier)
    }
}
