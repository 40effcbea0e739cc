/*
 * Receives the engine's outcome for one device request and turns it into store updates and
 * callbacks. Every outcome first removes the entry keyed by this device type from
 * requestsByUserId. Accepted, rejected and timed-out outcomes then notify listeners with the
 * removed request, but only if one was stored. The handler, when present, gets onSuccess for every
 * outcome except onError, which passes the engine error code and message to onFailure.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class LocalDeviceRequestCallback(val manager: RoomParticipantStoreImpl, val deviceType: DeviceType, val handler: CompletionHandler?) :
    TUIRoomDefine.RequestCallback {
    override fun onAccepted(requestID: String, userID: String) {
        with(manager) {
            // The request comes from the map entry for this device type, not from the callback's
            // requestID or userID arguments.
            with(deviceRequestManager) { requestsByUserId.remove(deviceType) }?.apply {
                listenerManager.notifyListeners(DeviceRequestApprovedNotifier(this))
            }
        }
        handler?.onSuccess()
    }

    override fun onRejected(requestID: String, userID: String, message: String) {
        with(manager) {
            with(deviceRequestManager) { requestsByUserId.remove(deviceType) }?.apply {
                listenerManager.notifyListeners(DeviceRequestRejectedNotifier(this))
            }
        }
        handler?.onSuccess()
    }

    override fun onCancelled(requestID: String, userID: String) {
        with(manager) {
            with(deviceRequestManager) { requestsByUserId.remove(deviceType) }
        }
        handler?.onSuccess()
    }

    override fun onTimeout(requestID: String, userID: String) {
        with(manager) {
            with(deviceRequestManager) { requestsByUserId.remove(deviceType) }?.apply {
                listenerManager.notifyListeners(DeviceRequestTimeoutEvent(this))
            }
        }
        handler?.onSuccess()
    }

    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String) {
        with(manager) {
            with(deviceRequestManager) { requestsByUserId.remove(deviceType) }
        }
        handler?.onFailure(error.value, message)
    }
}
