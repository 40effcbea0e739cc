package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter

/** A reacting user as a user profile. */
internal fun expandUserProfile(info: V2TIMUserInfo): UserProfile = MessageConverter.toUserProfile(info)

/** A read or unread group member as a user profile: id, nickname and avatar. */
internal fun expandUserProfile(info: V2TIMGroupMemberInfo): UserProfile =
    UserProfile(userID = info.userID ?: "", nickname = info.nickName, avatarURL = info.faceUrl)

/** A read or unread member built as a group member, as a user profile. */
internal fun expandUserProfile(member: GroupMember): UserProfile =
    UserProfile(userID = member.userID, nickname = member.nickname, avatarURL = member.avatarURL)
