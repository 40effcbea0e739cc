/*
 * Holds five StateFlows, one per music field, so observers can collect each separately; playURL
 * may hold null.
 */
package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

data class MusicState(
    val playURL: StateFlow<String?>,
    val playStatus: StateFlow<MusicPlayStatus>,
    val playProgress: StateFlow<Int>,
    val totalDuration: StateFlow<Int>,
    val musicVolume: StateFlow<Int>
)
