package io.trtc.tuikit.atomicxcore.impl.room.log

import io.trtc.tuikit.atomicxcore.api.view.LogFactory

/**
 * Logger of a room store: info, warn and error lines (levels 0, 1, 2) to the kit's log.
 */
internal class Logger(name: String) {
    private val delegate = LogFactory.createLogger(name, "file", "AtomicXCore-Room", name)

    fun log(level: Int, message: String) = delegate.sendLog(level, message)

    fun info(message: String) = log(0, message)

    fun warn(message: String) = log(1, message)

    fun error(message: String) = log(2, message)
}
