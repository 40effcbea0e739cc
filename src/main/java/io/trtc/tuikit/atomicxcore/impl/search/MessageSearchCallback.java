/*
 * Bridges the IM SDK's message search callback to a suspended coroutine. Success resumes it with
 * the search result, and failure resumes it with an OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.search;

import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;
import kotlin.ResultKt;
import kotlin.coroutines.SafeContinuation;

public final class MessageSearchCallback implements V2TIMValueCallback {
    public final SafeContinuation continuation;

    public MessageSearchCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onError(int code, String desc) {
        SafeContinuation target = continuation;
        // A null description is replaced by a fixed message, and the SDK error code is kept.
        target.resumeWith(ResultKt.createFailure(
                new OperationException(code, desc == null ? "Message search failed" : desc)));
    }

    @Override
    public final void onSuccess(Object result) {
        V2TIMMessageSearchResult it = (V2TIMMessageSearchResult) result;
        // A SafeContinuation accepts one resume, so only one callback may fire per search.
        continuation.resumeWith(it);
    }

}
