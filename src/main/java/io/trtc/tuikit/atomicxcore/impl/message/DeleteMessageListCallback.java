/*
 * Completes a batch delete: on success it broadcasts one "message_delete" event carrying the whole
 * ID list given at construction, then calls the optional handler. Errors skip the event and go
 * straight to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class DeleteMessageListCallback implements V2TIMCallback {
    /**
     * Stored by reference and put into the event map as is, so later changes to the caller's list
     * show up in the event.
     */
    public final ArrayList<String> messageIds;
    public final CompletionHandler callback;

    public DeleteMessageListCallback(ArrayList<String> ids, CompletionHandler completionHandler) {
    this.messageIds = ids;
    this.callback = completionHandler;
    }

    @Override
    public void onSuccess() {
    MessageEventDispatcher.dispatch("message_delete", MapsKt.mapOf(new Pair<>("messageIDList", messageIds)));
    if (callback != null) {
        callback.onSuccess();
    }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    if (callback != null) {
        callback.onFailure(errorCode, errorMsg != null ? errorMsg : "");
    }
    }
    }
