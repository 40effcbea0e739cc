/*
 * Copies changed friend profiles into the group member list: each member whose user ID matches a
 * reported friend takes that friend's nickname and avatar, and the others stay unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import kotlinx.coroutines.flow.update

internal class FriendInfoListener(
    private val repository: GroupMemberStoreImpl
) : V2TIMFriendshipListener() {
    override fun onFriendInfoChanged(list: List<V2TIMFriendInfo?>?) {
        list?.let { changes ->
            val changeMap = changes.associateBy { it?.userID }
            repository.members.update { current ->
                current.map { member ->
                    val change = changeMap[member.userID]
                    if (change != null) {
                        member.copy(
                            nickname = change.userProfile.nickName,
                            avatarURL = change.userProfile.faceUrl
                        )
                    } else {
                        member
                    }
                }
            }
        }
    }
}
