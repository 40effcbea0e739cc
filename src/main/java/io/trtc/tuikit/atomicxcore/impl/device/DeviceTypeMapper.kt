/*
 * Converts between engine enums and API enums for device errors, video quality and device status.
 * Each function is a stateless when lookup.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality

internal object DeviceTypeMapper {
    /**
     * Camera and microphone errors share results. Both occupied errors give OCCUPIED_ERROR, both
     * empty-device errors give NO_DEVICE_DETECTED, and the three admin-permission errors give
     * NO_SYSTEM_PERMISSION. SUCCESS gives NO_ERROR, and any other code gives UNKNOWN_ERROR.
     */
    fun toDeviceError(error: TUICommonDefine.Error): DeviceError {
        return when (error) {
            TUICommonDefine.Error.SUCCESS -> DeviceError.NO_ERROR
            TUICommonDefine.Error.CAMERA_OCCUPIED -> DeviceError.OCCUPIED_ERROR
            TUICommonDefine.Error.MICROPHONE_OCCUPIED -> DeviceError.OCCUPIED_ERROR
            TUICommonDefine.Error.CAMERA_DEVICE_EMPTY -> DeviceError.NO_DEVICE_DETECTED
            TUICommonDefine.Error.MICROPHONE_DEVICE_EMPTY -> DeviceError.NO_DEVICE_DETECTED
            TUICommonDefine.Error.OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN,
            TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN,
            TUICommonDefine.Error.OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN -> DeviceError.NO_SYSTEM_PERMISSION
            else -> DeviceError.UNKNOWN_ERROR
        }
    }

    /**
     * A one-to-one mapping with no else, so a new VideoQuality value needs a branch here before it
     * compiles.
     */
    fun toTuiVideoQuality(videoQuality: VideoQuality): TUIRoomDefine.VideoQuality {
        return when (videoQuality) {
            VideoQuality.QUALITY_360P -> TUIRoomDefine.VideoQuality.Q_360P
            VideoQuality.QUALITY_540P -> TUIRoomDefine.VideoQuality.Q_540P
            VideoQuality.QUALITY_720P -> TUIRoomDefine.VideoQuality.Q_720P
            VideoQuality.QUALITY_1080P -> TUIRoomDefine.VideoQuality.Q_1080P
        }
    }

    /**
     * Only OPENED counts as ON; every other engine status becomes OFF.
     */
    fun toDeviceState(status: TUIRoomDefine.DeviceStatus): DeviceStatus {
        return when (status) {
            TUIRoomDefine.DeviceStatus.OPENED -> DeviceStatus.ON
            else -> DeviceStatus.OFF
        }
    }
}
