/*
 * Holds one rejected connection user and, when applied to a CoHostListener, converts it through
 * SeatUserConverter and reports the co-host request rejection.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener

internal class CoHostRequestRejectedNotifier(
    private val user: TUILiveConnectionManager.ConnectionUser
) : (CoHostListener) -> Unit {

    override operator fun invoke(listener: CoHostListener) {
        listener.onCoHostRequestRejected(SeatUserConverter.toSeatUserInfo(user))
    }
}
