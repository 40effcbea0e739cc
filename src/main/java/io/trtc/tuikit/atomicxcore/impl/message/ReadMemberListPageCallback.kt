/*
 * Replaces the store's unread member list with one page of a group message member query, and
 * records that page's next sequence cursor and has-more flag. Null entries are dropped. Full-info
 * entries add role, friend remark and mute time, while other entries default to MEMBER. Each
 * member goes through expandUserProfile before it is stored. A null result leaves the store
 * unchanged and still reports success, and SDK errors reach the handler with a null description
 * turned into an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

internal class ReadMemberListPageCallback(
    private val handler: CompletionHandler?,
    private val store: MessageActionImpl
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
    override fun onSuccess(v2TIMGroupMessageReadMemberList: V2TIMGroupMessageReadMemberList?) {
        v2TIMGroupMessageReadMemberList?.let {
            // Update next sequence for pagination
            store.unreadMemberSeq = v2TIMGroupMessageReadMemberList.nextSeq
            // Unread members are returned as GroupMember.
            val members = v2TIMGroupMessageReadMemberList.memberInfoList?.mapNotNull { info ->
                if (info == null) return@mapNotNull null

                GroupMember(
                    userID = info.userID,
                    nickname = info.nickName,
                    avatarURL = info.faceUrl,
                    nameCard = info.nameCard
                ).also { member ->
                    when (info) {
                        is V2TIMGroupMemberFullInfo -> {
                            member.role = GroupMemberRole.parse(info.role)
                            member.friendRemark = info.friendRemark
                            member.muteUntil = info.muteUntil
                        }
                        else -> {
                            // Default role to Member.
                            member.role = GroupMemberRole.MEMBER
                        }
                    }
                }
            } ?: emptyList()

            // Store members
            store.unreadMembers.value = members.map { expandUserProfile(it) }
            // Update pagination state
            store.hasMoreUnreadMembers.value = !v2TIMGroupMessageReadMemberList.isFinished
        }
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
