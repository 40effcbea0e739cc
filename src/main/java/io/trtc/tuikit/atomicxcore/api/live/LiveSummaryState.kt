package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.x1_2

/**
 * The counters are reached only through summaryData, which wraps LiveSummaryData in x1_2.
 */
public data class LiveSummaryState(
    /**
     * Current statistics data for the live stream, such as total viewers, total likes, etc.
     * @see LiveSummaryData
     */
    public val summaryData: x1_2<LiveSummaryData>
)
