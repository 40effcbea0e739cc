package io.trtc.tuikit.atomicxcore.api.ai

import io.trtc.tuikit.atomicxcore.impl.common.TuikitLogger

object ClassTagBuilder {
    /**
     * Appends the full class name and the given suffix to the builder and returns the built string.
     */
    @JvmStatic
    fun appendClassName(clazz: Class<*>, builder: StringBuilder, errorCode: String?, apiObject: TuikitLogger, eventName: String): String {
        builder.append(clazz.name)
        // A null errorCode appends the text "null"; no separator goes between class name and code.
        builder.append(errorCode)
        return builder.toString()
    }
}
