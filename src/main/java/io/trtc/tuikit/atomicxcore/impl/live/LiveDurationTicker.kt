/*
 * Each tick adds 1000 to totalDuration in the owner's summary flow by publishing a modified copy;
 * how often tick runs is up to its caller.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal class LiveDurationTicker(private val owner: LiveSummaryStoreImpl) {
    fun tick() {
        val current = owner.summaryFlow.value
        val delta = 1000L
        // Saturate at Long.MAX_VALUE instead of overflowing
        val totalDuration = if (current.totalDuration > Long.MAX_VALUE - delta) {
            Long.MAX_VALUE
        } else {
            current.totalDuration + delta
        }
        owner.summaryFlow.value = current.copy(totalDuration = totalDuration)
    }
}
