/*
 * Delivers the SDK's list of group infos to a suspended coroutine. SDK errors become an
 * OperationException.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;
import io.trtc.tuikit.atomicxcore.impl.contact.ContactResults;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

public final class GroupListCallback implements V2TIMValueCallback<List<V2TIMGroupInfo>> {

    public final CancellableContinuation<List<V2TIMGroupInfo>> continuation;

    public GroupListCallback(CancellableContinuation<List<V2TIMGroupInfo>> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(List<V2TIMGroupInfo> groups) {
        // A null list from the SDK becomes an empty list, so the caller always receives a non-null
        // list.
        Object value = groups != null ? groups : CollectionsKt.emptyList();
        continuation.resumeWith(value);
    }

    @Override
    public void onError(int code, String message) {
        CancellableContinuation<List<V2TIMGroupInfo>> cont = continuation;
        // The error code and message are forwarded unchanged into the exception.
        ContactResults.resumeWithError(new OperationException(code, message), cont);
    }
}
