/*
 * Turns room engine events into this store's state, ignoring any event whose room ID is not the
 * store's live ID. Text messages are appended to the store's capped message list. Custom messages
 * are not stored but pushed as events on its shared flow. A change to the ban on sending for all
 * users sets the allow-send flag. Engine sender info is converted with RoomUserInfoMapper.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageType
import io.trtc.tuikit.atomicxcore.api.barrage.CustomMessageEvent
import io.trtc.tuikit.atomicxcore.impl.live.RoomUserInfoMapper
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class RoomMessageObserver(
    private val store: BarrageStoreImpl
) : TUIRoomObserver() {

    override fun onReceiveCustomMessage(customMessage: TUIRoomDefine.RoomCustomMessage) {
        // Filter messages for current room only
        if (customMessage.roomId != store.liveID) return
        
        val message = Barrage(
            liveID = customMessage.roomId,
            sender = RoomUserInfoMapper.toLiveUserInfo(customMessage.sender),
            messageID = customMessage.sequence,
            timestampInSecond = customMessage.timestampInSecond,
            messageType = BarrageType.CUSTOM,
            businessID = customMessage.businessId,
            data = customMessage.data
        )
        
        // emit can suspend on the unbuffered flow until collectors take the event, so it runs in
        // the store's scope rather than in this callback; with no collectors the event is dropped.
        store.scope.launch {
            store.customMessageFlow.emit(CustomMessageEvent.CustomMessageReceived(message))
        }
    }

    override fun onReceiveTextMessage(textMessage: TUIRoomDefine.RoomTextMessage) {
        // Filter messages for current room only
        if (textMessage.roomId != store.liveID) return
        
        val message = Barrage(
            liveID = textMessage.roomId,
            sender = RoomUserInfoMapper.toLiveUserInfo(textMessage.sender),
            messageID = textMessage.sequence,
            timestampInSecond = textMessage.timestampInSecond,
            messageType = BarrageType.TEXT,
            textContent = textMessage.textContent,
            extensionInfo = textMessage.extensionInfo
        )
        
        // Ring buffer logic: remove oldest when capacity exceeded
        store.messagesState.update { currentList ->
            val cappedList = ArrayDeque(currentList)
            // Same cap as appendLocalTip: with maxMessageCount entries the first is removed before
            // adding, so the size never exceeds the cap.
            if (cappedList.size >= store.maxMessageCount) {
                cappedList.removeFirst()
            }
            cappedList.add(message)
            cappedList
        }
    }

    override fun onSendMessageForAllUserDisableChanged(roomID: String, isDisable: Boolean) {
        if (roomID != store.liveID) return
        // The flag is the inverse of the ban: isDisable true makes sending not allowed.
        store.allowSendMessageState.update { !isDisable }
    }
}
