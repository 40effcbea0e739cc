package io.trtc.tuikit.atomicxcore.impl.room

/**
 * Flow.collect collector for participant updates
 */
internal class ParticipantFlowCollector(
    private val owner: RoomParticipantStoreImpl
) {
    /**
     * Collect participant flow updates
     */
    suspend fun collectParticipants() {
        // Suspends until the flow completes or the coroutine is cancelled, feeding each emission
        // to ParticipantCameraCollector.
        owner._participantsFlow.collect(ParticipantCameraCollector(owner))
    }
}
