/*
 * Sets the signed-in user's group name card remotely, then patches that user's entry in members to
 * match before reporting success.
 */
package io.trtc.tuikit.atomicxcore.impl.group

import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.impl.common.OperationException

/**
 * Update self name card in group.
 */
internal suspend fun GroupMemberStoreImpl.updateSelfNameCard(nameCard: String, handler: CompletionHandler?) {
    try {
        setSelfNameCardRemote(nameCard)

        var updated: List<GroupMember>
        do {
            val cur = members.value
            updated = cur.map { member ->
                if (member.userID == (V2TIMManager.getInstance().loginUser ?: "")) {
                    member.copy(nameCard = nameCard)
                } else {
                    member
                }
            }
        } while (!members.compareAndSet(cur, updated))

        handler?.onSuccess()
    } catch (e: OperationException) {
        handler?.onFailure(e.errorType, e.errorMsg)
    }
}
