/*
 * Stores the profile that LoginCallback requests after a successful login. Only the first entry of
 * the returned list is used, and a null or empty list leaves userProfileFlow unchanged. Gender and
 * allowType are converted with their parse functions, and the other fields are copied as they are.
 * An error is only logged, so the status stays LOGINED while the profile keeps its previous value.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class LoginUserInfoCallback(private val loginStore: LoginStoreImpl) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    override fun onError(code: Int, desc: String?) {
        loginStore.logger.sendLog(2, "API: getUsersInfo failed code=$code, desc=$desc")
    }

    override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>?) {
        val info = v2TIMUserFullInfos?.firstOrNull() ?: return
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
}
