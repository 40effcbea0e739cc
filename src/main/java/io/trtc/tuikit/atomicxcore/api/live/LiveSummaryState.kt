package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * The counters are reached only through summaryData, which wraps LiveSummaryData in a StateFlow.
 */
public data class LiveSummaryState(
    /**
     * Current statistics data for the live stream, such as total viewers, total likes, etc.
     * @see LiveSummaryData
     */
    public val summaryData: StateFlow<LiveSummaryData>
)
