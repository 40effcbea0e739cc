/*
 * Turns an IM SDK list callback into a coroutine resume: a list comes back as is, and a null
 * result or an error becomes an empty list.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

public final class ContinuationListCallbackC implements V2TIMValueCallback {
    public final CancellableContinuation continuation;

    public ContinuationListCallbackC(CancellableContinuation continuationCallback) {
    this.continuation = continuationCallback;
    }

    @Override
    public void onSuccess(Object param) {
    List<?> result = (List<?>) param;
    continuation.resumeWith(result != null ? result : CollectionsKt.emptyList());
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    // Failure resumes normally with an empty list, so code awaiting this never throws and cannot
    // see the error code or message.
    continuation.resumeWith(CollectionsKt.emptyList());
    }
    }
