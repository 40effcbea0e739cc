package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Who sent a message: id, avatar and the names to show (remark, group name card, nickname).
 */
@Parcelize
data class MessageSenderInfo(
    var userID: String = "",
    var faceURL: String? = null,
    var nickName: String? = null,
    var friendRemark: String? = null,
    var nameCard: String? = null
) : Parcelable
