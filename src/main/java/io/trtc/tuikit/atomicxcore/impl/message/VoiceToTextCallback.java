/*
 * Receives the text recognised from a voice message. Text that is not empty is broadcast as
 * "voice_convert_to_text" with the message ID and language, then the optional handler is told it
 * succeeded. SDK errors go straight to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class VoiceToTextCallback implements V2TIMValueCallback {
    public final CompletionHandler callback;
    public final String messageId;
    public final String language;

    public VoiceToTextCallback(CompletionHandler completionHandler, String msgId, String lang) {
    this.callback = completionHandler;
    this.messageId = msgId;
    this.language = lang;
    }

    @Override
    public void onSuccess(Object param) {
    String asrText = (String) param;
    // Empty text counts as failure just like null: both report code 6017 to the handler and send
    // no event. Text made only of whitespace still passes.
    if (asrText == null || asrText.length() == 0) {
        if (callback != null) {
            callback.onFailure(6017, "Conversion result is null");
        }
    } else {
        MessageEventDispatcher.dispatch("voice_convert_to_text", MapsKt.mapOf(new Pair<>("messageID", messageId), new Pair<>("language", language), new Pair<>("asrText", asrText)));
        if (callback != null) {
            callback.onSuccess();
        }
    }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    if (callback != null) {
        callback.onFailure(errorCode, errorMsg != null ? errorMsg : "");
    }
    }
    }
