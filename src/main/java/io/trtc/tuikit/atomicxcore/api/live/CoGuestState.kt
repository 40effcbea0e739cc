package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.x1_2

/**
 * Fields are read-only, and equality and copy cover all four together.
 */
data class CoGuestState(
    val connected: x1_2,              // Connected co-guests
    val invitees: x1_2,               // Invited but not yet connected
    val applicants: x1_2,             // Applicants pending review
    val candidates: x1_2              // Candidates that can be invited
)
