/*
 * Creates a new LiveListStoreImpl on every invocation.
 */
package io.trtc.tuikit.atomicxcore.impl.live

internal object StateHolderFactory : () -> LiveListStoreImpl {
    override fun invoke(): LiveListStoreImpl {
        return LiveListStoreImpl()
    }
}
