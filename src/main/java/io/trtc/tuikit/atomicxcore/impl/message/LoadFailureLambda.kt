/*
 * Reports a combined load failure through the optional handler, with the fixed code 6005 and both
 * error texts.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Reports that loading older and newer messages failed.
 */
internal class LoadFailureLambda(
    private val completionHandler: CompletionHandler?,
    private val olderError: String?,
    private val newerError: String?
) {
    suspend operator fun invoke() {
        // A null error text appears as "null" in the message.
        completionHandler?.onFailure(
            6005,
            "Failed to load messages. Older error: $olderError, Newer error: $newerError"
        )
    }
}
