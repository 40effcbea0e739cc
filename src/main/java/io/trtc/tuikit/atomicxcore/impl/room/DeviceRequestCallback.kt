/*
 * Receives the engine's outcome for one device invitation and keeps the store's pending invitation
 * records in step with it. On accept, reject or timeout it looks up the stored request for the
 * responding user and this device type, and only when one exists removes it and notifies
 * listeners; the handler hears success either way. A cancellation only removes the record, and an
 * error removes the record and reports failure with the engine's error code.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class DeviceRequestCallback(
    private val manager: RoomParticipantStoreImpl,
    private val deviceType: DeviceType,
    private val handler: CompletionHandler?,
    private val userId: String
) : TUIRoomDefine.RequestCallback {
    override fun onAccepted(requestID: String, userID: String) {
        // The lookup has to come before the removal, because the notifier needs the request object
        // that the removal discards.
        manager.deviceRequestManager.getDeviceRequest(userID, deviceType)?.let { request ->
            manager.deviceRequestManager.removeDeviceInvitation(userID, deviceType)
            manager.listenerManager.notify(DeviceInvitationAcceptedNotifier(request))
        }
        handler?.onSuccess()
    }

    override fun onCancelled(requestID: String, userID: String) {
        manager.deviceRequestManager.removeDeviceInvitation(userID, deviceType)
        handler?.onSuccess()
    }

    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String) {
        // Uses the user ID given at construction, because this callback's own userID parameter is
        // nullable.
        manager.deviceRequestManager.removeDeviceInvitation(userId, deviceType)
        handler?.onFailure(error.value, message)
    }

    override fun onRejected(requestID: String, userID: String, message: String) {
        manager.deviceRequestManager.getDeviceRequest(userID, deviceType)?.let { request ->
            manager.deviceRequestManager.removeDeviceInvitation(userID, deviceType)
            manager.listenerManager.notify(DeviceInvitationDeclinedNotifier(request))
        }
        handler?.onSuccess()
    }

    override fun onTimeout(requestID: String, userID: String) {
        manager.deviceRequestManager.getDeviceRequest(userID, deviceType)?.let { request ->
            manager.deviceRequestManager.removeDeviceInvitation(userID, deviceType)
            manager.listenerManager.notify(DeviceInvitationTimeoutNotifier(request))
        }
        handler?.onSuccess()
    }
}
