/*
 * Keeps the barrage state for one live ID: a capped list of received and locally added messages, a
 * flag for whether sending is allowed, and a stream of incoming custom messages. Outgoing text and
 * custom messages go to the shared room engine. Each send gets a callback object that passes the
 * engine's result to the caller's handler. Incoming events reach this store through a
 * RoomMessageObserver that writes into these flows. beforeEnterRoom registers that observer, and
 * didLeaveRoom removes it and resets the list and the flag.
 */
package io.trtc.tuikit.atomicxcore.impl.barrage

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageState
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.barrage.CustomMessageEvent
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.LiveStoreLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

internal class BarrageStoreImpl(internal val liveID: String) : BarrageStore(), LiveStoreLifecycle {

    private val roomEngine: TUIRoomEngine = TUIRoomEngine.sharedInstance()
    internal val logger = LogFactory.createLogger(
        "BarrageStoreImpl",
        "file",
        "AtomicXCore-Live",
        "BarrageStoreImpl"
    )

    /**
     * Cap on stored messages, shared by appendLocalTip and the observer: with 1000 already held, a
     * new message evicts the first one and the size stays at 1000.
     */
    internal val maxMessageCount = 1000

    private val observer = RoomMessageObserver(this)
    
    /**
     * Main dispatcher plus SupervisorJob, so the observer's launched emits run on the main thread
     * and one failing child does not cancel the others.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    
    /**
     * Starts empty; the constructor argument is only the deque's initial capacity, not its size.
     */
    internal val messagesState = MutableStateFlow(ArrayDeque<Barrage>(maxMessageCount))
    internal val allowSendMessageState = MutableStateFlow(true)
    /**
     * No replay and no buffer: an event reaches only collectors active at emit time, and emit
     * suspends until they take it.
     */
    internal val customMessageFlow = MutableSharedFlow<CustomMessageEvent>(0, 0, BufferOverflow.SUSPEND)
    
    override val customMessageEvent: SharedFlow<CustomMessageEvent> = customMessageFlow.asSharedFlow()
    
    override val barrageState: BarrageState = BarrageState(
        messageList = messagesState,
        allowSendMessage = allowSendMessageState
    )
    
    override fun afterEnterRoom(info: Any) {
        logger.sendLog(0, "API: afterEnterRoom called with info=$info, allowSendMessage=${allowSendMessageState.value}")
    }

    override fun appendLocalTip(message: Barrage) {
        // A new deque is built each time because StateFlow skips a value equal to its current one;
        // changing the held deque in place would alter it without notifying collectors.
        messagesState.update { currentList ->
            val cappedList = ArrayDeque(currentList)
            if (cappedList.size >= maxMessageCount) {
                cappedList.removeFirst()
            }
            cappedList.add(message)
            cappedList
        }
    }

    override fun beforeEnterRoom(roomID: String) {
        logger.sendLog(0, "API: beforeEnterRoom called with roomID=$roomID, maxMessageCount=$maxMessageCount")
        roomEngine.addObserver(observer)
    }

    override fun sendCustomMessage(businessID: String?, data: String?, handler: CompletionHandler?) {
        logger.sendLog(0, "API: sendCustomMessage called with businessID=$businessID, data=$data")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BARRAGE)
        val message = TUIRoomDefine.RoomCustomMessage().apply {
            this.businessId = businessID
            this.data = data
        }
        roomEngine.sendCustomMessage(message, CustomMessageSendCallback(this, handler))
    }

    override fun sendTextMessage(text: String?, extensionInfo: Map<String, String>?, handler: CompletionHandler?) {
        logger.sendLog(0, "API: sendTextMessage called with text=$text, extensionInfo=$extensionInfo")
        DataReport.reportAtomicMetrics(AtomicMetrics.LIVE_BARRAGE)
        val message = TUIRoomDefine.RoomTextMessage().apply {
            this.textContent = text
            this.extensionInfo = extensionInfo
        }
        roomEngine.sendTextMessage(message, TextMessageSendCallback(this, handler))
    }

    override fun didLeaveRoom(roomID: String) {
        logger.sendLog(0, "API: didLeaveRoom called with roomID=$roomID, messageCount=${messagesState.value.size}")
        // A fresh empty deque and a re-enabled send flag let a later room start from a clean
        // state.
        messagesState.update { ArrayDeque(maxMessageCount) }
        allowSendMessageState.update { true }
        // Unregistering here stops events from the engine from writing into this store after
        // leaving.
        roomEngine.removeObserver(observer)
    }
}
