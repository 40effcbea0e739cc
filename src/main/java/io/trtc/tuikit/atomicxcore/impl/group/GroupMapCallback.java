/*
 * Used as the SDK-side callback for one suspended request. A null map from the SDK is swapped for
 * an empty map, so the resumed caller never sees null.
 */
package io.trtc.tuikit.atomicxcore.impl.group;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.impl.common.OperationException;
import io.trtc.tuikit.atomicxcore.impl.contact.ContactResults;

import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Resumes a coroutine with a map of string keys to string values, or with an OperationException on
 * error.
 */
public final class GroupMapCallback implements V2TIMValueCallback<Map<String, String>> {

    /**
     * A CancellableContinuation can be resumed only once, so each instance of this callback
     * belongs to a single SDK call.
     */
    public final CancellableContinuation<Map<String, String>> continuation;

    public GroupMapCallback(CancellableContinuation<Map<String, String>> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(Map<String, String> result) {
        Map<String, String> it = result != null ? result : MapsKt.emptyMap();
        CancellableContinuation<Map<String, String>> it2 = continuation;
        Object value = it;
        it2.resumeWith(value);
    }

    @Override
    public void onError(int code, String message) {
        CancellableContinuation<Map<String, String>> cont = continuation;
        // The SDK's error code and message go into the OperationException as they were received.
        ContactResults.resumeWithError(new OperationException(code, message), cont);
    }
}
