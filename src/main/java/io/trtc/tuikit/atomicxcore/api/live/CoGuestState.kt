package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * Fields are read-only, and equality and copy cover all four together.
 */
data class CoGuestState(
    val connected: StateFlow<List<SeatUserInfo>>,              // Connected co-guests
    val invitees: StateFlow<List<LiveUserInfo>>,               // Invited but not yet connected
    val applicants: StateFlow<List<LiveUserInfo>>,             // Applicants pending review
    val candidates: StateFlow<List<LiveUserInfo>>              // Candidates that can be invited
)
