/*
 * Completes a message revoke: on success it broadcasts "message_revoke" carrying the revoked
 * message's ID, then calls the optional handler. On failure it passes along the SDK code and text,
 * with null text replaced by an empty string.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class RevokeMessageCallback implements V2TIMCallback {
    public final String messageId;
    /**
     * May be null; each use checks it first, so the event is still sent without a handler.
     */
    public final CompletionHandler callback;

    public RevokeMessageCallback(String msgId, CompletionHandler completionHandler) {
    this.messageId = msgId;
    this.callback = completionHandler;
    }

    @Override
    public void onSuccess() {
    MessageEventDispatcher.dispatch("message_revoke", MapsKt.mapOf(new Pair<>("messageID", messageId)));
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
