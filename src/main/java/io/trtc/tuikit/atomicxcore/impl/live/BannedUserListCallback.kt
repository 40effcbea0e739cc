/*
 * Handles the room engine's reply to a banned-user-list request. On success it overwrites
 * store.audienceList with the mapped users. On failure it only logs, because it holds no
 * completion handler.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter
import kotlinx.coroutines.flow.update

internal class BannedUserListCallback(
    private val store: LiveAudienceStoreImpl
): TUIRoomDefine.GetUserListCallback {

    override fun onSuccess(userListResult: TUIRoomDefine.UserListResult?) {
        ErrorLogWriter.logWithCheck(
            store.logger,
            "Response: getBannedUserList success",
            "message",
            0,
            "Response: getBannedUserList success"
        )
        // The list is replaced rather than merged, so a null result or null user list clears it to
        // empty.
        store.audienceList.update {
            userListResult?.userInfoList
                ?.map { RoomUserInfoMapper.toLiveUserInfo(it) }
                ?: emptyList()
        }
    }

    override fun onError(error: TUICommonDefine.Error?, s: String?) {
        store.logger.sendLog(2, "Response: getBannedUserList failed code=${error?.value}, message=${s}")
    }
}
