package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

/** Engine device status to DeviceStatus (only OPENED is ON). */
internal fun TUIRoomDefine.DeviceStatus.toDeviceState(): DeviceStatus = DeviceTypeMapper.toDeviceState(this)
