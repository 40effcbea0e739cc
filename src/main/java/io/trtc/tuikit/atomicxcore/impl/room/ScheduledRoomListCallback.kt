/*
 * Receives one page of scheduled conferences, converts each entry to RoomInfo and merges the page
 * into the users flow of RoomStoreImpl. An empty request cursor replaces the list, and any other
 * cursor appends only rooms whose roomID is new. It then stores the returned cursor in
 * currentRoomId and hands the page to the optional completion handler.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import kotlinx.coroutines.flow.update

/**
 * Callback for fetching scheduled room list
 */
class ScheduledRoomListCallback(
    private val requestCursor: String,
    private val roomListState: RoomStoreImpl,
    private val completionHandler: ListResultCompletionHandler<RoomInfo>?
) : TUIConferenceListManager.FetchScheduledConferenceListCallback {
    
    override fun onError(error: TUICommonDefine.Error, message: String) {
        // Failure leaves the list and cursor untouched and only forwards the code and message.
        completionHandler?.onFailure(error.value, message)
    }
    
    override fun onSuccess(result: TUIConferenceListManager.ScheduledConferenceListResult) {
        // Entries that toRoomInfo maps to null are dropped.
        val conferenceList: List<RoomInfo> = result.conferenceInfoList
            .mapNotNull { toRoomInfo(it) }
        
        val newCursor = result.cursor
        
        // First page replaces the list, later pages append rooms not yet present
        if (requestCursor.isEmpty()) {
            // A first page replaces the list even when it is empty.
            roomListState.users.value = conferenceList
        } else {
            if (conferenceList.isNotEmpty()) {
                val existingRoomIds = roomListState.users.value.map { it.roomID }.toSet()
                // Example: the list holds A and B and the page brings B and C; only C is appended,
                // while the handler below still receives both B and C.
                val uniqueConfs = conferenceList.filter { it.roomID !in existingRoomIds }
                if (uniqueConfs.isNotEmpty()) {
                    roomListState.users.update { it + uniqueConfs }
                }
            }
        }
        // The cursor is stored whether or not anything was appended.
        roomListState.currentRoomId.value = newCursor
        
        completionHandler?.onSuccess(conferenceList, newCursor)
    }
}
