/*
 * Carries a user ID and a disable flag, and on each invocation reports both to a listener's
 * onAudienceMessageDisabled.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo

internal class AudienceMessageDisabledEvent(
    private val userId: String,
    private val isDisable: Boolean
) : (LiveAudienceListener) -> Unit {

    override fun invoke(listener: LiveAudienceListener) {
        // A new LiveUserInfo holding only the ID is built on every call.
        listener.onAudienceMessageDisabled(
            LiveUserInfo(userId),
            isDisable
        )
    }
}
