/*
 * Acts as a no-argument function that builds a new StoreFactory on every call.
 */
package io.trtc.tuikit.atomicxcore.impl.common

object StoreFactoryCreator : () -> Any {
    override fun invoke(): Any {
        return StoreFactory()
    }
}
