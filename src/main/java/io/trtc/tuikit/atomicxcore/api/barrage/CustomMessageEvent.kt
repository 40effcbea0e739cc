/*
 * Events on BarrageStore's custom message flow; the single case carries the received Barrage.
 */
package io.trtc.tuikit.atomicxcore.api.barrage

sealed class CustomMessageEvent {
    data class CustomMessageReceived(val barrage: Barrage) : CustomMessageEvent()
}
