/*
 * Stores each boolean it is invoked with into the shared Ref.BooleanRef.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

internal class BooleanRefSetter(private val flagRef: Ref.BooleanRef) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        flagRef.element = value
    }
}
