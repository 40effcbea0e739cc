/*
 * Bridges an IM SDK user-profile query to a coroutine, resuming the continuation with the profile
 * list, or with an empty list when the SDK passes null.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

/**
 * 用户资料 V2 回调，成功时 resume 为用户资料列表
 */
public final class FriendListResumeCallbackAlt implements V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    public final CancellableContinuation<? super List<V2TIMUserFullInfo>> continuation;
    public FriendListResumeCallbackAlt(CancellableContinuation<? super List<V2TIMUserFullInfo>> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // Errors go through the shared helper, so the awaiting caller gets an OperationException
        // carrying the SDK code and message.
        ContactResults.resumeWithError(
                new OperationException(errCode, errMsg),
                continuation
        );
    }

    @Override
    public void onSuccess(List<V2TIMUserFullInfo> userFullInfos) {
        continuation.resumeWith(
                userFullInfos != null ? userFullInfos : CollectionsKt.emptyList()
        );
    }
}
