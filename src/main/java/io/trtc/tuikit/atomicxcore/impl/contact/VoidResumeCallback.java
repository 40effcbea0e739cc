/*
 * Bridges an IM SDK call with no return value to a coroutine: success resumes the continuation
 * with Unit, and an error resumes it with an OperationException holding the SDK code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

/**
 * 无返回值 V2 回调，成功时 resume
 */
public final class VoidResumeCallback implements V2TIMCallback {
    public final CancellableContinuation<? super Unit> continuation;
    public VoidResumeCallback(CancellableContinuation<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ContactResults.resumeWithError(
                new OperationException(errCode, errMsg),
                continuation
        );
    }

    @Override
    public void onSuccess() {
        continuation.resumeWith(Unit.INSTANCE);
    }
}
