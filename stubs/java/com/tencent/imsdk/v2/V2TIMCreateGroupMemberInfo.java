package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMCreateGroupMemberInfo: a member given when a group is created. */
public class V2TIMCreateGroupMemberInfo {
    private String userID;
    private int role;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
