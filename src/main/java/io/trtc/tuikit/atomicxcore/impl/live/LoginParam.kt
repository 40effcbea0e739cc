/*
 * Bundles sdkAppId, userId, userSig and an optional Android Context into one value.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import android.content.Context

internal data class LoginParam(
    val sdkAppId: Int,
    val userId: String,
    val userSig: String,
    val context: Context?
)
