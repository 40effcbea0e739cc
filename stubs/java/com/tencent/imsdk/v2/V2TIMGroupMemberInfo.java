package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMGroupMemberInfo: a group member. */
public class V2TIMGroupMemberInfo implements java.io.Serializable {
    private String userID;
    private String nickName;
    private String friendRemark;
    private String nameCard;
    private String faceUrl;
    /**
     * Here role and muteUntil sit on the base class; in the IM SDK only V2TIMGroupMemberFullInfo
     * offers getRole and getMuteUntil.
     */
    private int role;
    private long muteUntil;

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

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public String getNameCard() {
        return nameCard;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getMuteUntil() {
        return muteUntil;
    }

    public void setMuteUntil(long muteUntil) {
        this.muteUntil = muteUntil;
    }
}
