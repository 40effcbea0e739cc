package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMGroupMemberChangeInfo: a member change in a group tip. */
public class V2TIMGroupMemberChangeInfo implements java.io.Serializable {
    private String userID;
    private long muteTime;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public long getMuteTime() {
        return muteTime;
    }

    public void setMuteTime(long muteTime) {
        this.muteTime = muteTime;
    }
}
