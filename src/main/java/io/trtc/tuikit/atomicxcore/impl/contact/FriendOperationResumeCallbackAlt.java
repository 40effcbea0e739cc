/*
 * Bridges a friend operation to a coroutine whose continuation accepts Unit or a supertype.
 * SDK-level errors and a nonzero first per-user result code both complete it exceptionally.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

/**
 * 好友操作 V2 回调，首个结果成功时 resume
 */
public final class FriendOperationResumeCallbackAlt implements V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
    public final CancellableContinuation<? super Unit> continuation;
    public FriendOperationResumeCallbackAlt(CancellableContinuation<? super Unit> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ContactResults.resumeWithError(
                new OperationException(errCode, errMsg),
                continuation
        );
    }

    /**
     * Partial success is not modelled: if later entries fail, the call still resumes normally as
     * long as the first entry's code is 0.
     */
    @Override
    public void onSuccess(List<V2TIMFriendOperationResult> friendOperationResults) {
        V2TIMFriendOperationResult result = friendOperationResults != null
                ? CollectionsKt.firstOrNull(friendOperationResults)
                : null;
        if (result != null && result.getResultCode() == 0) {
            continuation.resumeWith(Unit.INSTANCE);
        } else {
            // The exception carries the first result's code and info when there is one; a null or
            // empty list gives null for both.
            ContactResults.resumeWithError(
                    new OperationException(
                            result != null ? Integer.valueOf(result.getResultCode()) : null,
                            result != null ? result.getResultInfo() : null
                    ),
                    continuation
            );
        }
    }
}
