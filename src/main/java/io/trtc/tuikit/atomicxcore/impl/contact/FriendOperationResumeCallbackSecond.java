/*
 * Bridges a friend operation to a coroutine typed by wildcard, cast to an Object continuation so
 * Unit can be passed on success. The first per-user result code decides between normal resumption
 * and failure.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

public final class FriendOperationResumeCallbackSecond implements V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
    public final CancellableContinuation<Object> continuation;

    public FriendOperationResumeCallbackSecond(CancellableContinuation<?> continuation) {
        this.continuation = (CancellableContinuation<Object>) continuation;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ContactResults.resumeWithError(new OperationException(errCode, errMsg), continuation);
    }

    @Override
    public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
        // A list with codes [0] resumes with Unit, [7] fails with code 7 and its info, and an
        // empty list fails with null code and message.
        V2TIMFriendOperationResult result = v2TIMFriendOperationResults != null
                ? CollectionsKt.firstOrNull(v2TIMFriendOperationResults)
                : null;
        if (result != null && result.getResultCode() == 0) {
            continuation.resumeWith(Unit.INSTANCE);
        } else {
            ContactResults.resumeWithError(
                    new OperationException(
                            result != null ? Integer.valueOf(result.getResultCode()) : null,
                            result != null ? result.getResultInfo() : null),
                    continuation);
        }
    }
}
