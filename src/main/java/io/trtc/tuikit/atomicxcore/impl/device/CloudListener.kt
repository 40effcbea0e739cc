package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics

/**
 * TRTC events of the engine that has device focus: the local network figures go to networkInfo.
 */
internal class CloudListener(private val store: DeviceStoreImpl) : TRTCCloudListener() {
    override fun onStatistics(statistics: TRTCStatistics) {
        store.networkInfo.value = store.networkInfo.value.copy(
            upLoss = statistics.upLoss,
            downLoss = statistics.downLoss,
            delay = statistics.rtt
        )
    }
}
