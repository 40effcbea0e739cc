/*
 * Converts live-store user and seat records into the room engine's UserInfo and SeatInfo by
 * copying fields one at a time. Device statuses become the engine's stream flags.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

/** Live-store users and seats as the room engine's records that the core view's state holds. */
internal fun LiveUserInfo.toRoomUserInfo(): TUIRoomDefine.UserInfo = LiveUserInfoConverter.toRoomUserInfo(this)

internal fun SeatUserInfo.toRoomUserInfo(): TUIRoomDefine.UserInfo = TUIRoomDefine.UserInfo().also {
    it.userId = userID
    it.userName = userName
    it.avatarUrl = avatarURL
    // Any status other than ON counts as no stream.
    it.hasAudioStream = microphoneStatus == DeviceStatus.ON
    it.hasVideoStream = cameraStatus == DeviceStatus.ON
}

internal fun List<SeatUserInfo>.toRoomUserInfoList(): List<TUIRoomDefine.UserInfo> = map { it.toRoomUserInfo() }

/**
 * roomId is passed in because the live-store seat carries none, and the user fields come from the
 * seat's nested userInfo.
 */
internal fun SeatInfo.toRoomSeatInfo(roomId: String): TUIRoomDefine.SeatInfo = TUIRoomDefine.SeatInfo().also {
    it.roomId = roomId
    it.index = index
    it.isLocked = isLocked
    it.userId = userInfo.userID
    it.userName = userInfo.userName
    it.avatarUrl = userInfo.avatarURL
}
