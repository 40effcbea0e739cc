/*
 * Bridges a friend operation to a coroutine that returns Unit. Even when the SDK call succeeds,
 * the first per-user result decides the outcome: code 0 resumes normally, and any other code fails
 * the continuation.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

public final class FriendOperationResumeCallback implements V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
    public final CancellableContinuation<Unit> continuation;

    public FriendOperationResumeCallback(CancellableContinuation<? super Unit> continuation) {
        this.continuation = (CancellableContinuation<Unit>) continuation;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ContactResults.resumeWithError(new OperationException(errCode, errMsg), continuation);
    }

    @Override
    public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
        // Only the first entry is checked, so results with codes [0, 5] count as success while [5,
        // 0] fail; a null or empty list has no first entry and fails.
        V2TIMFriendOperationResult result = v2TIMFriendOperationResults != null
                ? CollectionsKt.firstOrNull(v2TIMFriendOperationResults)
                : null;
        if (result != null && result.getResultCode() == 0) {
            continuation.resumeWith(Unit.INSTANCE);
        } else {
            // With no result, both the code and the message passed to the exception are null.
            ContactResults.resumeWithError(
                    new OperationException(
                            result != null ? Integer.valueOf(result.getResultCode()) : null,
                            result != null ? result.getResultInfo() : null),
                    continuation);
        }
    }
}
