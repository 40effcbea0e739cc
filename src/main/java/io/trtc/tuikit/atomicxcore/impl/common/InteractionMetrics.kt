package io.trtc.tuikit.atomicxcore.impl.common

/**
 * Interaction codes for DataReport.reportInteractionMetrics, sent as UIComponentType.
 */
enum class InteractionMetrics(val value: Int)
