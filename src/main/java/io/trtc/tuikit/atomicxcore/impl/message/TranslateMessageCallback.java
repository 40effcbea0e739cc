/*
 * Receives the result of translating a message. A non-null map of translated text is broadcast as
 * "message_translate" together with the message ID and target language, then the optional handler
 * is told it succeeded. A null map is reported to the handler as failure code 6017 with no event.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class TranslateMessageCallback implements V2TIMValueCallback {
    public final CompletionHandler callback;
    public final String messageId;
    public final String targetLanguage;

    public TranslateMessageCallback(CompletionHandler completionHandler, String msgId, String targetLang) {
    this.callback = completionHandler;
    this.messageId = msgId;
    this.targetLanguage = targetLang;
    }

    @Override
    public void onSuccess(Object param) {
    HashMap translateText = (HashMap) param;
    // An empty map is not treated as a failure; only null is.
    if (translateText == null) {
        if (callback != null) {
            callback.onFailure(6017, "Translation result is null");
        }
    } else {
        MessageEventDispatcher.dispatch("message_translate", MapsKt.mapOf(new Pair<>("messageID", messageId), new Pair<>("targetLanguage", targetLanguage), new Pair<>("translatedTextMap", translateText)));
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
