/*
 * Handles the SDK reply with the messages inside a merged message. Each SDK message is converted
 * to the kit's message form, and the converted list is passed, with the handler and the owning
 * action, to a coroutine launched on that action's scope. Failures skip the coroutine and go
 * straight to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.message.MergedMessageListCompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.MessageConverter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MergedMessageListCallback implements V2TIMValueCallback {
    public final MessageActionImpl repository;
    public final MergedMessageListCompletionHandler callback;

    public MergedMessageListCallback(MessageActionImpl messageActionImpl, MergedMessageListCompletionHandler completionHandler) {
    this.repository = messageActionImpl;
    this.callback = completionHandler;
    }

    @Override
    public void onSuccess(Object param) {
    List<V2TIMMessage> messages = (List<V2TIMMessage>) param;
    List messageInfoList;
    if (messages != null) {
        // Pre-sizes the list to the message count, so it does not grow during conversion.
        ArrayList converted = new ArrayList(CollectionsKt.collectionSizeOrDefault(messages, 10));
        for (V2TIMMessage message : messages) {
            converted.add(MessageConverter.toMessageInfo(message));
        }
        messageInfoList = converted;
    } else {
        messageInfoList = null;
    }
    // A null SDK list is treated as empty, so the loader always receives a list.
    if (messageInfoList == null) {
        messageInfoList = CollectionsKt.emptyList();
    }
    LoadMergedMessagesLambdaKt.launchMergedMessagesLoad(repository.scope, new LoadMergedMessagesLambda(callback, messageInfoList, repository));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    // Unlike the other callbacks, this handler is not null-checked; a null message is still
    // replaced by an empty string.
    callback.onFailure(errorCode, errorMsg != null ? errorMsg : "");
    }
    }
