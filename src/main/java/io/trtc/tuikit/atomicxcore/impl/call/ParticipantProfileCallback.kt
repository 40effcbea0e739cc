/*
 * Applies a fetched friend profile to the store's participant list. The display name prefers
 * remark, then name, then falls back to the id, and the avatar comes from the friend record. A
 * participant already listed with that id is updated in place; otherwise the given participant is
 * filled in and appended. On error the participant is appended without profile data.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo

import kotlinx.coroutines.flow.update

class ParticipantProfileCallback(
    private val store: CallStoreImpl,
    private val participant: CallParticipantInfo
) : TUICommonDefine.ValueCallback<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(data: Any?) {
        val friendList = data as List<CallParticipantInfo>
        // Precondition: the list holds at least one entry; only the first is used.
        val friend = friendList[0]
        var finalName = friend.id
        if (friend.remark.isNotEmpty()) {
            finalName = friend.remark
        } else if (friend.name.isNotEmpty()) {
            finalName = friend.name
        }

        val found = store.participantList.value.any { it.id == friend.id }
        if (found) {
            store.participantList.update { set ->
                set.map { p ->
                    if (p.id == friend.id) {
                        p.copy(name = finalName, avatarURL = friend.avatarURL)
                    } else p
                }.toCollection(LinkedHashSet())
            }
        } else {
            // Not yet in the list: fill in the profile and add the participant
            participant.name = finalName
            participant.avatarURL = friend.avatarURL
            // Copying into a LinkedHashSet keeps existing order, with the new participant last.
            store.participantList.update { (it + participant).toCollection(LinkedHashSet()) }
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        CallLogger.log(2, "getFriendsInfo fail, errCode: $errorCode errMsg: $errorMessage")
        store.participantList.update { (it + participant).toCollection(LinkedHashSet()) }
    }
}
