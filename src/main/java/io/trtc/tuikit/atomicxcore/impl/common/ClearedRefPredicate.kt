/*
 * Matches weak references whose referent has been collected, for bulk removal.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference

internal object ClearedRefPredicate : Function1<WeakReference<Any>, Boolean> {
    override fun invoke(ref: WeakReference<Any>) = ref.get() == null
}
