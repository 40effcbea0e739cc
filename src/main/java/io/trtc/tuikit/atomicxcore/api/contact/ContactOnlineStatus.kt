/*
 * Contact presence states, each paired with an integer code; ContactInfo defaults to UNKNOWN (0).
 */
package io.trtc.tuikit.atomicxcore.api.contact

enum class ContactOnlineStatus(val value: Int) {
    UNKNOWN(0),
    ONLINE(1),
    OFFLINE(2)
}
