/*
 * Runs after a responseApplication call succeeds. It logs whether the application was accepted,
 * then passes the sender's user ID to CoGuestStoreImpl.removeApplication.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/**
 * Helper class for responseApplication success action
 */
class ResponseApplicationSuccessAction(
    private val store: CoGuestStoreImpl,
    private val isAccept: Boolean,
    private val request: TUIRoomDefine.Request
) : () -> Unit {
    override fun invoke() {
        store.logger.sendLog(
            0,
            "Response: responseApplication onSuccess with isAccept=$isAccept"
        )
        val userId = request.fromUser.userId
        CoGuestStoreImpl.removeApplication(store, userId)
    }
}
