package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMMessageSearchResultItem: the messages found in one conversation. */
public class V2TIMMessageSearchResultItem {
    private String conversationID;
    private int messageCount;
    private List<V2TIMMessage> messageList = new ArrayList<>();

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public List<V2TIMMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<V2TIMMessage> messageList) {
        this.messageList = messageList;
    }
}
