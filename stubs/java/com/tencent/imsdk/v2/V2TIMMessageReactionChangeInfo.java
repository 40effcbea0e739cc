package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMMessageReactionChangeInfo: a change of a message's reactions. */
public class V2TIMMessageReactionChangeInfo {
    private String messageID;
    private List<V2TIMMessageReaction> reactionList = new ArrayList<>();

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public List<V2TIMMessageReaction> getReactionList() {
        return reactionList;
    }

    public void setReactionList(List<V2TIMMessageReaction> reactionList) {
        this.reactionList = reactionList;
    }
}
