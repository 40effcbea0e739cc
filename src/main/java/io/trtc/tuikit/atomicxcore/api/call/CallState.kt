/*
 * Bundles the observable call state: the active call, recent calls with a paging cursor, and group
 * participant data.
 */
package io.trtc.tuikit.atomicxcore.api.call

import kotlinx.coroutines.flow.StateFlow

/**
 * A StateFlow has no setter, so observers can only read these values; the LinkedHashSet
 * collections keep insertion order.
 */
data class CallState(
    // global call info
    var activeCall: StateFlow<CallInfo>,
    var recentCalls: StateFlow<LinkedHashSet<CallInfo>>,
    var cursor: StateFlow<String>,
    
    // group call info
    var selfInfo: StateFlow<CallParticipantInfo>,
    var allParticipants: StateFlow<LinkedHashSet<CallParticipantInfo>>,
    var speakerVolumes: StateFlow<Map<String?, Any?>>,
    var networkQualities: StateFlow<Map<String?, Any?>>,
) {
}
