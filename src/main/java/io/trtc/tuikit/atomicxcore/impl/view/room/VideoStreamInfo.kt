/*
 * Identifies one played stream by user, engine stream type and view hash.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

internal data class VideoStreamInfo(
    val userID: String,
    val streamType: TUIRoomDefine.VideoStreamType,
    val viewID: Int,
)
