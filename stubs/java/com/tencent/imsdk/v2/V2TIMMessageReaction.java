package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMMessageReaction: one reaction on a message. */
public class V2TIMMessageReaction {
    private String reactionID;
    private int totalUserCount;
    private boolean reactedByMyself;
    private List<V2TIMUserInfo> partialUserList = new ArrayList<>();

    public String getReactionID() {
        return reactionID;
    }

    public void setReactionID(String reactionID) {
        this.reactionID = reactionID;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        this.totalUserCount = totalUserCount;
    }

    public boolean getReactedByMyself() {
        return reactedByMyself;
    }

    public void setReactedByMyself(boolean reactedByMyself) {
        this.reactedByMyself = reactedByMyself;
    }

    public List<V2TIMUserInfo> getPartialUserList() {
        return partialUserList;
    }

    public void setPartialUserList(List<V2TIMUserInfo> partialUserList) {
        this.partialUserList = partialUserList;
    }
}
