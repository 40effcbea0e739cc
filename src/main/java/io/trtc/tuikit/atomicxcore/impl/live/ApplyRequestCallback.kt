/*
 * Relays the outcome of a guest's seat application to the store, its guest listeners and the
 * caller's optional completion handler. Accept, cancel, reject and timeout each clear the store's
 * applicationRequest first, then log. Accept, reject and timeout then notify guest listeners,
 * while cancel notifies none. All four report success to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason

internal class ApplyRequestCallback(
    private val manager: CoGuestStoreImpl,
    private val completionHandler: CompletionHandler?
) : TUIRoomDefine.RequestCallback {

    override fun onAccepted(requestId: String, userId: String) {
        // Cleared before anything else runs, so listeners and the handler already see a store with
        // no pending request.
        manager.applicationRequest = null

        manager.logger.sendLog(
            0,
            "Listener: onGuestApplicationResponded with accepted=true,requestId=$requestId,userID=$userId"
        )
        manager.guestListenerManager.notify(GuestApplicationResponseNotifier(userId))
        completionHandler?.onSuccess()
    }

    override fun onCancelled(requestId: String, userId: String) {
        manager.applicationRequest = null
        manager.logger.sendLog(
            0,
            "Response: applyForSeat onCancelled with requestId=$requestId,userID=$userId"
        )
        completionHandler?.onSuccess()
    }

    /**
     * Unlike the other outcomes, this keeps applicationRequest and notifies no listener. Only the
     * handler learns of the failure, through the engine's numeric error code and message.
     */
    override fun onError(requestId: String?, userId: String?, error: TUICommonDefine.Error, message: String) {
        manager.logger.sendLog(
            0,
            "Response: applyForSeat onError with  requestId=$requestId,code=${error.value}, message=$message"
        )
        completionHandler?.onFailure(error.value, message)
    }

    override fun onRejected(requestId: String, userId: String, message: String) {
        manager.applicationRequest = null

        manager.logger.sendLog(
            0,
            "Listener: onGuestApplicationResponded with accepted=false,requestId=$requestId,userID=$userId"
        )
        manager.guestListenerManager.notify {
            it.onGuestApplicationResponded(false, LiveUserInfo(userID = userId))
        }
        // A rejection still reaches the handler as onSuccess. The negative answer travels only
        // through the listener callback above.
        completionHandler?.onSuccess()
    }

    override fun onTimeout(requestId: String, userId: String) {
        manager.applicationRequest = null

        manager.logger.sendLog(
            0,
            "Listener: onTimeout-onGuestApplicationNoResponse with requestId=$requestId,userID=$userId"
        )
        manager.guestListenerManager.notify {
            it.onGuestApplicationNoResponse(NoResponseReason.TIMEOUT)
        }
        completionHandler?.onSuccess()
    }
}
