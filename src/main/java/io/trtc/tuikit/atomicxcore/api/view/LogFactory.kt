/*
 * Creates TuikitLogger instances for callers.
 */
package io.trtc.tuikit.atomicxcore.api.view

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

/**
 * AtomicXCore logging facade.
 */
object LogFactory {
    fun createLogger(name: String, tag: String, module: String, component: String): TuikitLogger {
        // Only module and component reach the logger; name and tag don't.
        return TuikitLogger(module, component)
    }
}
