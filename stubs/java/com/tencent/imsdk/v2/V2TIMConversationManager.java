package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's conversation manager: with no IM server there are no conversations. */
public class V2TIMConversationManager {
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMConversationResult result = new V2TIMConversationResult();
        result.setFinished(true);
        V2TIMManager.answer(callback, result);
    }

    public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
        V2TIMManager.answer(callback, new ArrayList<>());
    }
}
