package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import kotlinx.coroutines.flow.SharedFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * Chat messages of a live room: send text or custom messages, add local tips, read the list.
 */
abstract class BarrageStore {
    abstract val barrageState: BarrageState

    abstract val customMessageEvent: SharedFlow<CustomMessageEvent>

    abstract fun sendTextMessage(text: String?, extensionInfo: Map<String, String>?, handler: CompletionHandler?)

    abstract fun sendCustomMessage(businessID: String?, data: String?, handler: CompletionHandler?)

    abstract fun appendLocalTip(message: Barrage)

    companion object {
        /** The room's store from StoreFactory's per-room cache, created on first use. */
        @JvmStatic
        fun create(liveID: String): BarrageStore {
            val liveStores = StoreFactory.shared.roomStores.getOrPut(liveID) { ConcurrentHashMap() }
            return liveStores.getOrPut(BarrageStore::class.java.name) { BarrageStoreImpl(liveID) } as BarrageStore
        }
    }
}
