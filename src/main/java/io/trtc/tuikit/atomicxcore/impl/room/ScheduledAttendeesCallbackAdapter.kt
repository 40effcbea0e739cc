/*
 * Handles the result of fetching one room's scheduled attendees. Each engine user is converted
 * with toRoomUser, the list is written into the store's current room and matching list entries,
 * and then it is reported with the cursor to an optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import kotlinx.coroutines.flow.update
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class ScheduledAttendeesCallbackAdapter(
    private val roomId: String,
    private val store: RoomStoreImpl,
    private val handler: ListResultCompletionHandler<RoomUser>?
) : TUIConferenceListManager.FetchScheduledAttendeesCallback {
    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        val users = result.scheduleAttendees.map { toRoomUser(it) }
        val cursor = result.cursor

        // The current room changes only when its ID equals roomId. Every matching list entry has
        // its attendees set to exactly this result's list, replacing what it held.
        if (roomId == store.roomInfo.value.roomID) {
            store.roomInfo.update { current -> current.copy(scheduleAttendees = users) }
        }
        store.users.update { list ->
            list.map { room ->
                if (room.roomID == roomId) room.copy(scheduleAttendees = users) else room
            }
        }

        handler?.onSuccess(users, cursor)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        handler?.onFailure(error.value, message)
    }
}
