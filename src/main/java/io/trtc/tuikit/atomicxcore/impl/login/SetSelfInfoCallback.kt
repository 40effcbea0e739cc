/*
 * Applies a successful setSelfInfo by merging the request into the stored profile. Each field
 * takes the requested value when it is non-null and otherwise keeps the current value, and
 * customInfo is replaced as a whole, not merged key by key. For example, a current nickname "A"
 * with level 3, merged with a request for nickname "B" and level null, gives nickname "B" and
 * level 3. userID comes from the current profile, or "" if there is none yet. Failure leaves the
 * profile untouched.
 */
package io.trtc.tuikit.atomicxcore.impl.login

import com.tencent.imsdk.v2.V2TIMCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

internal class SetSelfInfoCallback(
    private val loginStore: LoginStoreImpl,
    private val profile: UserProfile,
    private val handler: CompletionHandler?
) : V2TIMCallback {
    override fun onError(code: Int, desc: String?) {
        loginStore.logger.sendLog(2, "Response: setSelfInfo failed code=$code, desc=$desc")
        handler?.onFailure(code, desc ?: "Unknown error")
    }

    override fun onSuccess() {
        val current = loginStore.userProfileFlow.value
        loginStore.userProfileFlow.value = UserProfile(
            userID = current?.userID ?: "",
            nickname = profile.nickname ?: current?.nickname,
            avatarURL = profile.avatarURL ?: current?.avatarURL,
            selfSignature = profile.selfSignature ?: current?.selfSignature,
            gender = profile.gender ?: current?.gender,
            role = profile.role ?: current?.role,
            level = profile.level ?: current?.level,
            birthday = profile.birthday ?: current?.birthday,
            allowType = profile.allowType ?: current?.allowType,
            customInfo = profile.customInfo ?: current?.customInfo
        )
        loginStore.logger.sendLog(0, "Response: setSelfInfo success")
        handler?.onSuccess()
    }
}
