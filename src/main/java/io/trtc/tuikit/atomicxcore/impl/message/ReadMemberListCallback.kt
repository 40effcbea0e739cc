/*
 * Replaces the store's read member list with one page of a group message read-member query, and
 * records that page's next sequence cursor and has-more flag. Each entry becomes a GroupMember.
 * Full-info entries add role, friend remark and mute time, while other entries default to MEMBER.
 * Every member passes through expandUserProfile before it is stored. A null result leaves the
 * store unchanged yet still reports success, and an SDK error reaches the handler with a null
 * description turned into an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

internal class ReadMemberListCallback(
    private val handler: CompletionHandler?,
    private val store: MessageActionImpl
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
    override fun onSuccess(v2TIMGroupMessageReadMemberList: V2TIMGroupMessageReadMemberList?) {
        v2TIMGroupMessageReadMemberList?.let {
            // Update next sequence for pagination
            store.readMemberSeq = v2TIMGroupMessageReadMemberList.nextSeq
            // Read members are returned as GroupMember.
            val members = v2TIMGroupMessageReadMemberList.memberInfoList?.map { info ->
                val member = GroupMember(
                    userID = info.userID,
                    nickname = info.nickName,
                    avatarURL = info.faceUrl,
                    nameCard = info.nameCard
                )
                when (info) {
                    is V2TIMGroupMemberFullInfo -> {
                        member.role = GroupMemberRole.parse(info.role)
                        member.friendRemark = info.friendRemark
                        member.muteUntil = info.muteUntil
                    }
                    else -> {
                        member.role = GroupMemberRole.MEMBER
                    }
                }
                member
            } ?: emptyList()
            // Store members
            store.readMembers.value = members.map { expandUserProfile(it) }
            // Update pagination state
            store.hasMoreReadMembers.value = !v2TIMGroupMessageReadMemberList.isFinished
        }
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
