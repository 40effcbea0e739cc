/*
 * Holds one gift's data; every field has a default, so Gift() has blank strings and zero level and
 * coins.
 */
package io.trtc.tuikit.atomicxcore.api.gift

data class Gift(
    val giftID: String = "",
    val name: String = "",
    val desc: String = "",
    val iconURL: String = "",
    val resourceURL: String = "",
    val level: Long = 0L,
    val coins: Long = 0,
    val extensionInfo: Map<String, String> = emptyMap(),
)
