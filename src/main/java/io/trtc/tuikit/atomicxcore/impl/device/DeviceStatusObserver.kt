/*
 * Turns room engine callbacks into device store state, keeping only what concerns the local user.
 * Occupied errors set the camera or microphone error flow. Network quality and voice volume are
 * filtered to the self user ID, and screen share status follows the self screen stream. Each
 * callback writes the matching store flow directly and reads the self ID from the engine on each
 * call.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver

import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality

internal class DeviceStatusObserver(private val store: DeviceStoreImpl) : TUIRoomObserver() {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        // Only the two occupied errors are handled, and any other error is ignored here. Both map
        // to OCCUPIED_ERROR through DeviceTypeMapper.
        if (error == TUICommonDefine.Error.CAMERA_OCCUPIED) {
            store.cameraError.value = DeviceTypeMapper.toDeviceError(error)
        }
        if (error == TUICommonDefine.Error.MICROPHONE_OCCUPIED) {
            store.micError.value = DeviceTypeMapper.toDeviceError(error)
        }
    }

    override fun onUserNetworkQualityChanged(userNetworkList: MutableMap<String, TUICommonDefine.NetworkInfo>?) {
        // Returns with no change when the map is null or has no entry for the self user ID, so
        // other users' quality never reaches the store.
        val tuiNetworkInfo = userNetworkList?.get(TUIRoomEngine.getSelfInfo().userId) ?: return
        // A null userId becomes an empty string; up loss, down loss and delay are copied as given.
        store.networkInfo.value = NetworkInfo(
            userID = tuiNetworkInfo.userId ?: "",
            quality = when (tuiNetworkInfo.quality) {
                // Every engine quality has its own branch, so this when works as an expression
                // with no else.
                TUICommonDefine.NetworkQuality.UNKNOWN -> NetworkQuality.UNKNOWN
                TUICommonDefine.NetworkQuality.EXCELLENT -> NetworkQuality.EXCELLENT
                TUICommonDefine.NetworkQuality.GOOD -> NetworkQuality.GOOD
                TUICommonDefine.NetworkQuality.POOR -> NetworkQuality.POOR
                TUICommonDefine.NetworkQuality.BAD -> NetworkQuality.BAD
                TUICommonDefine.NetworkQuality.VERY_BAD -> NetworkQuality.VERY_BAD
                TUICommonDefine.NetworkQuality.DOWN -> NetworkQuality.DOWN
            },
            upLoss = tuiNetworkInfo.upLoss,
            downLoss = tuiNetworkInfo.downLoss,
            delay = tuiNetworkInfo.delay,
        )
    }

    override fun onUserVideoStateChanged(
        userId: String,
        streamType: TUIRoomDefine.VideoStreamType,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason,
    ) {
        // Only the self user's screen stream counts; camera streams and other users' streams are
        // skipped.
        if (userId == TUIRoomEngine.getSelfInfo().userId &&
            streamType == TUIRoomDefine.VideoStreamType.SCREEN_STREAM
        ) {
            store.screenShareStatus.value = if (hasVideo) DeviceStatus.ON else DeviceStatus.OFF
        }
    }

    override fun onUserVoiceVolumeChanged(userVolumes: MutableMap<String, Int>) {
        // A missing self entry leaves audioLevel as it was.
        val selfVolume = userVolumes[TUIRoomEngine.getSelfInfo().userId] ?: return
        store.audioLevel.value = selfVolume
    }
}
