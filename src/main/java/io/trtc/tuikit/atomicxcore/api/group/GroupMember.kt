package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.parcelize.Parcelize

/**
 * Data class representing a group member.
 *
 * 群成员数据类
 */
@Parcelize
data class GroupMember(
    var userID: String,
    var nickname: String? = null,
    var friendRemark: String? = null,
    var nameCard: String? = null,
    var avatarURL: String? = null,
    var role: GroupMemberRole = GroupMemberRole.MEMBER,
    var muteUntil: Long = 0 // Server timestamp until which the member is muted, 0 if not muted.
) : Parcelable {

    /**
     * Whether the member is currently muted.
     *
     * 是否处于禁言状态
     */
    val isMuted: Boolean
        get() = muteUntil != 0L && muteUntil > V2TIMManager.getInstance().serverTime
}
