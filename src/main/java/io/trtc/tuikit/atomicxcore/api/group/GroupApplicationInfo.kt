package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcelable

import com.tencent.imsdk.v2.V2TIMGroupApplication

import kotlinx.parcelize.Parcelize

/**
 * Group application info
 */
@Parcelize
data class GroupApplicationInfo(
    var applicationID: String,
    var groupID: String,
    var fromUser: String? = null,
    var fromUserNickname: String? = null,
    var fromUserAvatarURL: String? = null,
    var toUser: String? = null,
    var addTime: Long = 0,
    var requestMsg: String? = null,
    var handledMsg: String? = null,
    var type: GroupApplicationType,
    var handledStatus: GroupApplicationHandledStatus? = null,
    var handledResult: GroupApplicationHandledResult? = null,
    internal var rawApplication: V2TIMGroupApplication? = null
) : Parcelable
