package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMUserInfo: a user's public profile. */
public class V2TIMUserInfo implements java.io.Serializable {
    private String userID;
    private String nickName;
    private String faceUrl;
    private long birthday;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }
}
