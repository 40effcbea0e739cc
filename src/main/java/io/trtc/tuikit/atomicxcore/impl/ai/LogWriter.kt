package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import kotlin.jvm.internal.Intrinsics

internal object LogWriter {
    fun logWithCheck(logPrefix: String, message: String?, logger: TuikitLogger, paramName: String, logLevel: Int) {
        // Concatenating two non-null Strings yields non-null, with no separator, e.g. "[AI] " +
        // "start".
        val fullMessage = logPrefix + message
        // paramName is the name reported if the message is null
        Intrinsics.checkNotNullParameter(fullMessage, paramName)
        logger.log(logLevel, fullMessage)
    }
}
