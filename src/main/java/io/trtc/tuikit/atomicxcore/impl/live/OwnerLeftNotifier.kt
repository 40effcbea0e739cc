/*
 * A function object that calls onOwnerLeft with the captured user on whatever LiveAudienceListener
 * it is invoked with.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

class OwnerLeftNotifier(
    private val user: LiveUserInfo
) : (LiveAudienceListener) -> Unit {
    override fun invoke(listener: LiveAudienceListener) {
        listener.onOwnerLeft(user)
    }
}
