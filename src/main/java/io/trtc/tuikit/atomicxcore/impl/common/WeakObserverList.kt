/*
 * Holds observers through weak references, so registering them does not keep them alive, and runs
 * a block on each live one. Every notify alias ends in notifyObservers, which first prunes the
 * collected references.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class WeakObserverList<T> {
    internal val observers = CopyOnWriteArrayList<WeakReference<Any>>()
    internal val listeners: CopyOnWriteArrayList<WeakReference<Any>> get() = observers

    fun addObserver(observer: Any?) {
        if (observer == null) return
        // Duplicates are rejected by equals, while removeObserver matches by identity.
        if (observers.none { it.get() == observer }) {
            observers.add(WeakReference(observer))
        }
    }

    fun removeObserver(observer: Any?) {
        if (observer == null) return
        observers.removeAll { it.get() === observer }
    }

    fun addListener(observer: Any?) = addObserver(observer)

    fun clear() = observers.clear()

    fun notify(block: (T) -> Unit) = notifyObservers(block)
    fun notifyListeners(block: (T) -> Unit) = notifyObservers(block)
    fun dispatch(block: (T) -> Unit) = notifyObservers(block)

    @Suppress("UNCHECKED_CAST")
    fun notifyObservers(block: (T) -> Unit) {
        observers.removeAll(ClearedRefPredicate)

        // Iteration runs on a snapshot of the copy-on-write list, so observers added or removed
        // inside block take effect only from the next notification. The cast to T is unchecked.
        observers.forEach { ref ->
            ref.get()?.let { block(it as T) }
        }
    }
}
