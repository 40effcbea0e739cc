/*
 * Keeps the store's self participant in step with the login user profile from a flow. Null
 * emissions are ignored, and the participant is rewritten only when its id, nickname or avatar
 * differs.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.login.UserProfile

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects login user info and syncs self participant profile.
 */
class SelfProfileCollector(private val store: CallStoreImpl) : FlowCollector<UserProfile?> {

    override suspend fun emit(value: UserProfile?) {
        val profile = value ?: return
        val self = store.selfParticipant.value
        if (self.id != profile.userID || self.name != profile.nickname || self.avatarURL != profile.avatarURL) {
            CallLogger.log(
                0,
                "self info changed, id:${profile.userID} name:${profile.nickname} avatar:${profile.avatarURL}"
            )
            // A null nickname falls back to the user id, and a null avatar to an empty string.
            store.selfParticipant.update {
                it.copy(
                    id = profile.userID,
                    name = profile.nickname ?: profile.userID,
                    avatarURL = profile.avatarURL ?: ""
                )
            }
        }
    }
}
