/*
 * Turns the IM SDK's add-member result into the outcome of a suspended coroutine. The coroutine
 * resumes with Unit when no per-member result differs from 1. It resumes with an
 * OperationException when the SDK reports a call-level error or when any single member fails.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;
import io.trtc.tuikit.atomicxcore.impl.contact.ContactResults;

import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

public final class AddGroupMembersCallback implements V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> {

    public final CancellableContinuation<Unit> continuation;

    public AddGroupMembersCallback(CancellableContinuation<Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(List<V2TIMGroupMemberOperationResult> result) {
        List<V2TIMGroupMemberOperationResult> list = result;
        V2TIMGroupMemberOperationResult firstFailure = null;
        if (list != null) {
            for (V2TIMGroupMemberOperationResult it : list) {
                // Only the first entry whose result is not 1 is kept. For results 1, 3, 4 the loop
                // stops at 3 and reports code 3, and the entry with 4 is never read. A null or
                // empty list leaves firstFailure null and counts as success.
                if (it.getResult() != 1) {
                    firstFailure = it;
                    break;
                }
            }
        }
        V2TIMGroupMemberOperationResult failure = firstFailure;
        if (failure != null) {
            CancellableContinuation<Unit> cont = continuation;
            ContactResults.resumeWithError(new OperationException(Integer.valueOf(failure.getResult()), "Add group member failed"), cont);
        } else {
            CancellableContinuation<Unit> it2 = continuation;
            Object value = Unit.INSTANCE;
            it2.resumeWith(value);
        }
    }

    @Override
    public void onError(int code, String message) {
        CancellableContinuation<Unit> cont = continuation;
        ContactResults.resumeWithError(new OperationException(code, message), cont);
    }
}
