package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

/**
 * Stores the received flag in the shared reference.
 */
internal class SetFlagLambda(private val flag: Ref.BooleanRef) : (Boolean) -> Unit {
    /**
     * Each call overwrites the shared reference, so the last result wins.
     */
    override fun invoke(res: Boolean) {
            flag.element = res
        }
}
