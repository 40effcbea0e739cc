package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.impl.common.StoreFactory
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * Statistics of a live room (viewers, likes, gifts...).
 */
abstract class LiveSummaryStore {
    abstract val liveSummaryState: LiveSummaryState

    companion object {
        /** The room's store from StoreFactory's per-room cache, created on first use. */
        @JvmStatic
        fun create(liveID: String): LiveSummaryStore {
            val liveStores = StoreFactory.shared.roomStores.getOrPut(liveID) { ConcurrentHashMap() }
            return liveStores.getOrPut(LiveSummaryStore::class.java.name) { LiveSummaryStoreImpl(liveID) } as LiveSummaryStore
        }
    }
}
