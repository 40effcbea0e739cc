package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMMessageReactionResult: the reactions of one message. */
public class V2TIMMessageReactionResult {
    private int resultCode;
    private String resultInfo;
    private String messageID;
    private List<V2TIMMessageReaction> reactionList = new ArrayList<>();

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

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
