/*
 * Holds the shared error path for the contact callbacks: it completes a suspended coroutine with a
 * failed Result, so the awaiting caller gets the exception thrown.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;

import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuation;

/** Helpers for Contact callback-to-coroutine bridges. */
public abstract class ContactResults {
    public static void resumeWithError(
            OperationException exception,
            CancellableContinuation continuation
    ) {
        continuation.resumeWith(ResultKt.createFailure(exception));
    }
}
