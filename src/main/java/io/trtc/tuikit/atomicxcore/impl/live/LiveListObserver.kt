/*
 * Receives engine notices that a live room's info changed and merges the change into the store's
 * state flows. It updates the single current-room flow when the IDs match, and the matching entry
 * of the live list if one exists. The merge uses the engine's modify flags through the store's
 * mergeLiveInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import kotlinx.coroutines.flow.update

internal class LiveListObserver(private val store: LiveListStoreImpl) : TUILiveListManager.Observer() {
    override fun onLiveInfoChanged(
        liveInfo: TUILiveListManager.LiveInfo,
        modifyFlagList: List<TUILiveListManager.LiveModifyFlag>
    ) {
        store.logger.sendLog(0, "onLiveInfoChanged: $liveInfo, $modifyFlagList")

        val newLiveInfo = LiveInfoConverter.toLiveInfo(liveInfo)

        // The current-room flow changes only when the notice concerns the room it holds; other
        // rooms leave it untouched.
        if (newLiveInfo.liveID == store.liveInfoFlow.value.liveID) {
            store.liveInfoFlow.update { current ->
                LiveListStoreImpl.mergeLiveInfo(current, newLiveInfo, modifyFlagList)
            }
        }

        val index = store.liveListFlow.value.indexOfFirst { it.liveID == newLiveInfo.liveID }
        // A room absent from the list is ignored, not appended.
        if (index == -1) return

        // A new list replaces the old one instead of mutating it, so the flow's value actually
        // changes.
        store.liveListFlow.value = store.liveListFlow.value.toMutableList().apply {
            this[index] = LiveListStoreImpl.mergeLiveInfo(store.liveListFlow.value[index], newLiveInfo, modifyFlagList)
        }
    }
}
