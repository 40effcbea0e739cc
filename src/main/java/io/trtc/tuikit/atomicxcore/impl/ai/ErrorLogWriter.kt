package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger
import kotlin.jvm.internal.Intrinsics

internal object ErrorLogWriter {
    fun logWithCheck(logger: TuikitLogger, value: String, paramName: String, logLevel: Int, message: String) {
        // paramName is the name reported if value is null
        Intrinsics.checkNotNullParameter(value, paramName)
        // Only message is logged. value is checked for null but never written.
        logger.log(logLevel, message)
    }
}
