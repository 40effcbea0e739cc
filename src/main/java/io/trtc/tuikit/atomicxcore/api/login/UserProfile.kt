/*
 * A Parcelable, mutable profile in which userID defaults to an empty string and every other field
 * defaults to null; customInfo maps string keys to raw byte arrays.
 */
package io.trtc.tuikit.atomicxcore.api.login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UserProfile(
    var userID: String = "",
    var nickname: String? = null,
    var avatarURL: String? = null,
    var selfSignature: String? = null,
    var gender: Gender? = null,
    var role: Int? = null,
    var level: Int? = null,
    var birthday: Long? = null,
    var allowType: AllowType? = null,
    var customInfo: Map<String, ByteArray>? = null,
) : Parcelable {
}
