/*
 * Decides whether mirroring is on: AUTO follows the enabled flag given at construction, while
 * ENABLE and DISABLE override it.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.MirrorType

internal class MirrorAutoResolver(private val mirrorType: MirrorType, private val enabled: Boolean) {
    fun resolve(): Boolean {
        return when (mirrorType) {
            MirrorType.AUTO -> enabled
            MirrorType.ENABLE -> true
            MirrorType.DISABLE -> false
        }
    }
}
