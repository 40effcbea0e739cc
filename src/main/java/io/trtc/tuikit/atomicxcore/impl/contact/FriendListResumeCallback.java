/*
 * Bridges the IM SDK friend-info query to a coroutine. A successful result list resumes the
 * waiting continuation, a null list becomes an empty one, and an error resumes it with an
 * OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

public final class FriendListResumeCallback implements V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
    public final CancellableContinuation<List<Object>> continuation;

    public FriendListResumeCallback(CancellableContinuation<? super List<Object>> continuation) {
        this.continuation = (CancellableContinuation<List<Object>>) continuation;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ContactResults.resumeWithError(new OperationException(errCode, errMsg), continuation);
    }

    @Override
    public void onSuccess(List<V2TIMFriendInfoResult> friendInfoResults) {
        // The list is passed directly because a Kotlin Result success value is the raw object
        // itself.
        continuation.resumeWith(
                friendInfoResults != null ? friendInfoResults : CollectionsKt.emptyList());
    }
}
