/*
 * Logs each TRTC experimental event and notifies store listeners of the cellular-switch
 * suggestion.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.trtc.TRTCCloudListener

class TrtcEventListener(private val store: CallStoreImpl) : TRTCCloudListener() {
    override fun onExperimentalEvent(eventName: String?, params: String?) {
        CallLogger.log(0, "onExperimentalEvent: eventName=$eventName, params=$params")
        // Exact, case-sensitive match; other events are only logged.
        if (eventName == "OnSuggestSwitchToCellular") {
            store.listenerHub.notify(CellularSwitchNotifier)
        }
    }
}
