/*
 * Handles the room engine's reply to an audience-list fetch. On success it appends newly returned
 * users to store.seatList and then tells the optional completion handler. On failure it logs the
 * error code and passes it on, using -1 and an empty message when none are given.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.ai.ErrorLogWriter

internal class AudienceListCallback(
    private val store: LiveAudienceStoreImpl,
    private val completionHandler: CompletionHandler?
): TUIRoomDefine.GetUserListCallback {

    override fun onSuccess(userListResult: TUIRoomDefine.UserListResult?) {
        ErrorLogWriter.logWithCheck(
            store.logger,
            "Response: fetchAudienceList success",
            "message",
            0,
            "Response: fetchAudienceList success"
        )
        // The current list is copied, so existing entries keep their order and new users go at the
        // end of a fresh list.
        val currentList = store.seatList.value.toMutableList()
        // Users are deduplicated by ID and the room owner is dropped; a null result adds nothing.
        // Example: current [a, b] and returned [b, c, owner] adds only c.
        val newAudiences = userListResult?.userInfoList?.filter {
            !currentList.any { user -> user.userID == it.userId }
        }?.filter { it.userRole != TUIRoomDefine.Role.ROOM_OWNER }?.map { RoomUserInfoMapper.toLiveUserInfo(it) } ?: emptyList()
        currentList.addAll(newAudiences)
        store.seatList.value = currentList
        completionHandler?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error?, s: String?) {
        store.logger.sendLog(2, "Response: fetchAudienceList failed code=${error?.value}, message=${s}")
        completionHandler?.onFailure(error?.value ?: -1, s ?: "")
    }
}
