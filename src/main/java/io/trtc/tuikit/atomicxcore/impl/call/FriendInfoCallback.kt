/*
 * Adapts an IM friend-info lookup into a ParticipantProfileCallback. Errors pass through
 * unchanged, and each result becomes a CallParticipantInfo holding id, remark, nickname and avatar
 * URL.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo

internal class FriendInfoCallback(
    private val callback: ParticipantProfileCallback,
) : V2TIMValueCallback<List<V2TIMFriendInfoResult>> {

    override fun onError(code: Int, desc: String?) {
        callback.onError(code, desc)
    }

    override fun onSuccess(friendInfoResults: List<V2TIMFriendInfoResult>) {
        // An empty result returns without calling either callback method.
        if (friendInfoResults.isEmpty()) return

        val participants = mutableListOf<CallParticipantInfo>()
        for (i in friendInfoResults.indices) {
            val friendInfo = friendInfoResults[i].friendInfo
            // If friendInfo or its profile is null, the participant is still added, with empty
            // strings in those fields. Output order matches input order.
            val participantInfo = CallParticipantInfo().apply {
                id = friendInfo?.userID ?: ""
                remark = friendInfo?.friendRemark ?: ""
                name = friendInfo?.userProfile?.nickName ?: ""
                avatarURL = friendInfo?.userProfile?.faceUrl ?: ""
            }
            participants.add(participantInfo)
        }
        callback.onSuccess(participants)
    }
}
