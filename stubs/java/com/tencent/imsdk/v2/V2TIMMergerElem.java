package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMMergerElem: a merged-forward element. */
public class V2TIMMergerElem extends V2TIMElem {
    private String title;
    private List<String> abstractList = new ArrayList<>();
    private List<V2TIMMessage> messageList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getAbstractList() {
        return abstractList;
    }

    public void setAbstractList(List<String> abstractList) {
        this.abstractList = abstractList;
    }

    public List<V2TIMMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<V2TIMMessage> messageList) {
        this.messageList = messageList;
    }

    /**
     * The stub answers a copy of the local messageList, while the SDK may fetch the merged
     * messages from the server.
     */
    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (callback != null) stubs.SdkMain.post(() -> callback.onSuccess(new ArrayList<>(messageList)));
    }
}
