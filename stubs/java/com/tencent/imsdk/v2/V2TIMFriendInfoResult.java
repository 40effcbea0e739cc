package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMFriendInfoResult: one result of a friend-info query. */
public class V2TIMFriendInfoResult {
    private int resultCode;
    private String resultInfo;
    private int relation;
    private V2TIMFriendInfo friendInfo;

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

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(V2TIMFriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }
}
