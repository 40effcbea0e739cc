/*
 * Appends the type's qualified Kotlin name and returns all the builder's text.
 */
package io.trtc.tuikit.atomicxcore.impl.ai

internal object ClassNameAppender {
    fun appendClassName(type: Class<*>, builder: StringBuilder): String {
        builder.append(type.kotlin.qualifiedName)
        return builder.toString()
    }
}
