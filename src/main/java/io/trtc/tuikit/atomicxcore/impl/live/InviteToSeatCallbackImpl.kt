/*
 * Receives the engine's outcome for one inviteToSeat request and passes it on to CoGuestStoreImpl
 * and the caller. For accepted, rejected, cancelled and timed-out responses it first removes the
 * user's invitation, then logs. Except for cancellation, it then notifies host listeners through a
 * notifier object, and only after that calls the optional handler. The handler gets onSuccess for
 * all four of these outcomes, and onFailure only from onError.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

import io.trtc.tuikit.atomicxcore.impl.ai.LogWriter

/**
 * Engine Callback Implementation: inviteToSeat callback
 * 
 * Handles inviteToSeat operation responses
 */
class InviteToSeatCallbackImpl(
    private val store: CoGuestStoreImpl,
    private val handler: CompletionHandler?
) : TUIRoomDefine.RequestCallback {
    override fun onAccepted(requestId: String, userId: String) {
        // The invitation is removed from the store before any listener or handler is called.
        CoGuestStoreImpl.removeInvitation(store, userId)
        
        LogWriter.logWithCheck(
            "Listener: onHostInvitationResponded with accepted=true, userID=",
            userId,
            store.logger,
            "message",
            0
        )
        store.listenerManager.notify(HostInvitationAcceptedNotifier(userId))
        
        // Notify the caller directly (not through listeners)
        handler?.onSuccess()
    }

    override fun onRejected(requestId: String, userId: String, message: String) {
        CoGuestStoreImpl.removeInvitation(store, userId)
        
        LogWriter.logWithCheck(
            "Listener: onHostInvitationResponded with accepted=false, userID=",
            userId,
            store.logger,
            "message",
            0
        )
        store.listenerManager.notify(HostInvitationRejectedNotifier(userId))
        
        // Notify the caller directly (not through listeners)
        handler?.onSuccess()
    }

    /**
     * There is no listener notifier for cancellation, so only the log and the handler record this
     * outcome.
     */
    override fun onCancelled(requestId: String, userId: String) {
        CoGuestStoreImpl.removeInvitation(store, userId)
        
        LogWriter.logWithCheck(
            "Response: inviteToSeat onCancelled with userID=",
            userId,
            store.logger,
            "message",
            0
        )
        
        // Notify the caller directly (not through listeners)
        handler?.onSuccess()
    }

    override fun onTimeout(requestId: String, userId: String) {
        CoGuestStoreImpl.removeInvitation(store, userId)
        
        store.logger.sendLog(
            0,
            "Listener: onHostInvitationNoResponse with userID=$userId, reason=TIMEOUT"
        )
        store.listenerManager.notify(HostInvitationTimeoutNotifier(userId))
        
        // Notify the caller directly (not through listeners)
        handler?.onSuccess()
    }

    /**
     * Both IDs may be null here, so this callback removes no invitation and notifies no listener.
     */
    override fun onError(requestId: String?, userId: String?, error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(
            0,
            "Response: inviteToSeat onError with code=${error.value}, message=$message"
        )
        
        // Notify the caller directly (not through listeners)
        handler?.onFailure(error.value, message)
    }
}
