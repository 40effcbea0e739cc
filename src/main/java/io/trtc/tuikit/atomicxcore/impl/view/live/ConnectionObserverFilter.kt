/*
 * Provides a predicate that tests whether a weak reference points to one given connection
 * observer.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine
import java.lang.ref.WeakReference

// Matches weak references that point to the given observer.
internal class ConnectionObserverFilter(val observer: LiveCoreViewDefine.ConnectionObserver?): Function1<WeakReference<LiveCoreViewDefine.ConnectionObserver>, Boolean> {
    /**
     * A cleared reference yields null, so it matches only when observer is null.
     */
    override fun invoke(it: WeakReference<LiveCoreViewDefine.ConnectionObserver>): Boolean {
        return it.get() == observer
    }
}
