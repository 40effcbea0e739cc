package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/** A device request kept per user and device: the engine's request. */
internal typealias DeviceRequest = TUIRoomDefine.Request
