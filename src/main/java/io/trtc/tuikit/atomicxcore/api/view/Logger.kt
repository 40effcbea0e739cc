package io.trtc.tuikit.atomicxcore.api.view

/**
 * Log levels of the view loggers, by the level codes the loggers send (0 info, 1 warn, 2 error).
 */
object Logger {
    enum class Level(val value: Int) {
        INFO(0),
        WARN(1),
        ERROR(2)
    }
}
