/*
 * Completes a pin change on a group message: on success it broadcasts "message_pin" with the
 * message ID, group ID and the pinned flag, then calls the optional handler. On failure only the
 * handler is told.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class PinMessageCallback implements V2TIMCallback {
    public final String messageId;
    public final String groupId;
    /**
     * Sent unchanged under "isPinned", boxed with Boolean.valueOf to fit the object-valued event
     * map.
     */
    public final boolean pinned;
    public final CompletionHandler callback;

    public PinMessageCallback(String msgId, String grpId, boolean isPinned, CompletionHandler completionHandler) {
    this.messageId = msgId;
    this.groupId = grpId;
    this.pinned = isPinned;
    this.callback = completionHandler;
    }

    @Override
    public void onSuccess() {
    MessageEventDispatcher.dispatch("message_pin", MapsKt.mapOf(new Pair<>("messageID", messageId), new Pair<>("groupID", groupId), new Pair<>("isPinned", Boolean.valueOf(pinned))));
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
