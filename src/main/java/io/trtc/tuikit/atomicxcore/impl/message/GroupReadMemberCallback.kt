/*
 * Turns one page of a group message's read-member query into GroupMember models and appends them
 * to the store. Each non-null entry becomes a GroupMember. Full-info entries also carry role,
 * friend remark and mute time, while other entries default to MEMBER. The isNextPage flag picks
 * which member list, sequence cursor and has-more flag in MessageActionImpl are updated. Each
 * member passes through expandUserProfile before it is stored. A null result leaves the store
 * untouched but still reports success, and an SDK error reaches the handler with a null
 * description turned into an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole

internal class GroupReadMemberCallback(
    private val handler: CompletionHandler?,
    private val isNextPage: Boolean,
    private val store: MessageActionImpl
) : V2TIMValueCallback<V2TIMGroupMessageReadMemberList> {
    override fun onSuccess(v2TIMGroupMessageReadMemberList: V2TIMGroupMessageReadMemberList?) {
        v2TIMGroupMessageReadMemberList?.let {
            // Read/unread members are returned as GroupMember.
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

            // When isNextPage is true the page goes to the read list and readMemberSeq; otherwise
            // it goes to the unread list and unreadMemberSeq.
            if (isNextPage) {
                store.readMemberSeq = v2TIMGroupMessageReadMemberList.nextSeq
                val currentRead = store.readMembers.value
                // The page is appended, not assigned, so earlier pages are kept: a list holding
                // [a, b] followed by a page [c] becomes [a, b, c].
                store.readMembers.value = currentRead + members.map { expandUserProfile(it) }
                // hasMore is the negation of isFinished, so a page with isFinished true sets it to
                // false.
                store.hasMoreReadMembers.value = !v2TIMGroupMessageReadMemberList.isFinished
            } else {
                store.unreadMemberSeq = v2TIMGroupMessageReadMemberList.nextSeq
                val currentUnread = store.unreadMembers.value
                store.unreadMembers.value = currentUnread + members.map { expandUserProfile(it) }
                store.hasMoreUnreadMembers.value = !v2TIMGroupMessageReadMemberList.isFinished
            }
        }
        handler?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        handler?.onFailure(code, desc ?: "")
    }
}
