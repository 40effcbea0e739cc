package io.trtc.tuikit.atomicxcore.api.call

import kotlinx.coroutines.flow.x1_2

/**
 * This is the type CallStore.getObserverState returns, and every property is reassignable.
 */
data class CallState(
    // global call info
    var activeCall: x1_2,
    var recentCalls: x1_2,
    var cursor: x1_2,
    
    // group call info
    var selfInfo: x1_2,
    var allParticipants: x1_2,
    var speakerVolumes: x1_2,
    var networkQualities: x1_2,
) {
}
