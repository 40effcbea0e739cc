/*
 * Fetches group info for a suspended caller from the first entry of the SDK's result list.
 * Per-entry failures and empty results become OperationExceptions, just as call-level errors do.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;
import io.trtc.tuikit.atomicxcore.impl.contact.ContactResults;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CancellableContinuation;

public final class GroupInfoCallback implements V2TIMValueCallback<List<V2TIMGroupInfoResult>> {

    public final CancellableContinuation<V2TIMGroupInfo> continuation;

    public GroupInfoCallback(CancellableContinuation<V2TIMGroupInfo> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(List<V2TIMGroupInfoResult> result) {
        // Only the first result is examined. Any further entries in the list are ignored.
        V2TIMGroupInfoResult first = result != null ? CollectionsKt.firstOrNull(result) : null;
        // Success needs all three conditions: an entry exists, its resultCode is 0, and it carries
        // non-null group info.
        if (first != null && first.getResultCode() == 0 && first.getGroupInfo() != null) {
            CancellableContinuation<V2TIMGroupInfo> it = continuation;
            Object value = first.getGroupInfo();
            it.resumeWith(value);
            return;
        }
        CancellableContinuation<V2TIMGroupInfo> cont = continuation;
        // A null or empty list gives code -1 and the message "No group info returned". An entry
        // with code 10 and a null message gives code 10 with that same fallback text.
        int code = first != null ? first.getResultCode() : -1;
        String message = first != null ? first.getResultMessage() : null;
        if (message == null) {
            message = "No group info returned";
        }
        ContactResults.resumeWithError(new OperationException(Integer.valueOf(code), message), cont);
    }

    @Override
    public void onError(int code, String message) {
        CancellableContinuation<V2TIMGroupInfo> cont = continuation;
        Integer num = Integer.valueOf(code);
        ContactResults.resumeWithError(new OperationException(num, message), cont);
    }
}
