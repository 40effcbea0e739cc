/*
 * On each seat-list emission, pairs the list with the store's current canvas into a SeatLayout. It
 * logs that layout beside the view's last one and hands it to the seat updater.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.impl.live.SeatLayout
import kotlinx.coroutines.flow.FlowCollector

class SeatListCollector(private val seatStore: LiveSeatStore, private val view: LiveCoreView) :
    FlowCollector<List<SeatInfo>> {
    override suspend fun emit(newSeatList: List<SeatInfo>) {
        // The canvas is read at emission time, so a canvas change without a new seat list is not
        // picked up here.
        val newSeatLayout = SeatLayout(seatStore.liveSeatState.canvas.value, newSeatList)
        view.logger.log(0, "oid:${view.oid}, onSeatListChanged-Core currentSeatLayout:${newSeatLayout},lastSeatLayout:${view.lastSeatLayout}")
        // An empty list is logged but skipped, so the view keeps its previous layout. Clearing
        // seat video happens only on the live-info path.
        if (newSeatList.isNotEmpty()) {
            CoreViewSeatUpdater.updateSeatLayout(view, newSeatLayout)
        }
    }
}
