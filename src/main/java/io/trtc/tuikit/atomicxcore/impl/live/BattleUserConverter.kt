package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

/** A battle's user as the seat user battle listeners and state carry; the room is its live. */
internal fun TUILiveBattleManager.BattleUser.toSeatUserInfo(): SeatUserInfo =
    SeatUserInfo(userID = userId, userName = userName, avatarURL = avatarUrl, liveID = roomId)
