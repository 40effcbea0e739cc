package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMFriendInfo: a friend entry. */
public class V2TIMFriendInfo {
    private String userID;
    private String friendRemark;
    private long friendAddTime;
    private HashMap<String, byte[]> friendCustomInfo = new HashMap<>();
    private V2TIMUserFullInfo userProfile = new V2TIMUserFullInfo();
    private List<String> friendGroups = new ArrayList<>();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public long getFriendAddTime() {
        return friendAddTime;
    }

    public void setFriendAddTime(long friendAddTime) {
        this.friendAddTime = friendAddTime;
    }

    public HashMap<String, byte[]> getFriendCustomInfo() {
        return friendCustomInfo;
    }

    public void setFriendCustomInfo(HashMap<String, byte[]> friendCustomInfo) {
        this.friendCustomInfo = friendCustomInfo;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(V2TIMUserFullInfo userProfile) {
        this.userProfile = userProfile;
    }

    public List<String> getFriendGroups() {
        return friendGroups;
    }

    public void setFriendGroups(List<String> friendGroups) {
        this.friendGroups = friendGroups;
    }
}
