package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMMessageReactionUserResult: a page of users of one reaction. */
public class V2TIMMessageReactionUserResult {
    private int nextSeq;
    private boolean isFinished;
    private List<V2TIMUserInfo> userInfoList = new ArrayList<>();

    public int getNextSeq() {
        return nextSeq;
    }

    public void setNextSeq(int nextSeq) {
        this.nextSeq = nextSeq;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public List<V2TIMUserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(List<V2TIMUserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }
}
