/*
 * Completes a single-message delete: on success it broadcasts a "message_delete" event whose
 * "messageIDList" holds only this message's ID, then calls the optional handler. On failure no
 * event is sent and only the handler hears of the error.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class DeleteMessageCallback implements V2TIMCallback {
    public final String messageId;
    public final CompletionHandler callback;

    public DeleteMessageCallback(String msgId, CompletionHandler completionHandler) {
    this.messageId = msgId;
    this.callback = completionHandler;
    }

    @Override
    public void onSuccess() {
    MessageEventDispatcher.dispatch("message_delete", MapsKt.mapOf(new Pair<>("messageIDList", CollectionsKt.listOf(messageId))));
    if (callback != null) {
        callback.onSuccess();
    }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    if (callback != null) {
        // A null SDK message becomes an empty string, so the handler always gets non-null text.
        callback.onFailure(errorCode, errorMsg != null ? errorMsg : "");
    }
    }
    }
