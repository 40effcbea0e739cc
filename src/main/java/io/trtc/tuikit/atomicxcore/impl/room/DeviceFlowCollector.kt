package io.trtc.tuikit.atomicxcore.impl.room

/**
 * Flow.collect collector for participant updates
 */
internal class DeviceFlowCollector(
    private val owner: RoomParticipantStoreImpl
) {
    /**
     * Collect participant flow updates
     */
    suspend fun collectDevices() {
        // Same participantsFlow as ParticipantFlowCollector, but each emission goes to
        // ParticipantScreenShareCollector.
        owner._participantsFlow.collect(ParticipantScreenShareCollector(owner))
    }
}
