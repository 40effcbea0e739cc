/*
 * Resumes a waiting coroutine with Unit when the SDK confirms the name change. Otherwise it
 * resumes with an OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;
import io.trtc.tuikit.atomicxcore.impl.contact.ContactResults;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

public final class SetGroupNameCallback implements V2TIMCallback {

    public final CancellableContinuation<Unit> continuation;

    public SetGroupNameCallback(CancellableContinuation<Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess() {
        CancellableContinuation<Unit> it = continuation;
        Object value = Unit.INSTANCE;
        it.resumeWith(value);
    }

    @Override
    public void onError(int code, String message) {
        CancellableContinuation<Unit> cont = continuation;
        // The OperationException carries the SDK's code and message exactly as the SDK reported
        // them.
        ContactResults.resumeWithError(new OperationException(code, message), cont);
    }
}
