package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMGroupMemberSearchParam: group member search parameters. */
public class V2TIMGroupMemberSearchParam {
    private List<String> keywordList = new ArrayList<>();
    private List<String> groupIDList;
    private boolean isSearchMemberUserID;
    private boolean isSearchMemberNickName;
    private boolean isSearchMemberRemark;
    private boolean isSearchMemberNameCard;

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public List<String> getGroupIDList() {
        return groupIDList;
    }

    public void setGroupIDList(List<String> groupIDList) {
        this.groupIDList = groupIDList;
    }

    public boolean isSearchMemberUserID() {
        return isSearchMemberUserID;
    }

    public void setSearchMemberUserID(boolean isSearchMemberUserID) {
        this.isSearchMemberUserID = isSearchMemberUserID;
    }

    public boolean isSearchMemberNickName() {
        return isSearchMemberNickName;
    }

    public void setSearchMemberNickName(boolean isSearchMemberNickName) {
        this.isSearchMemberNickName = isSearchMemberNickName;
    }

    public boolean isSearchMemberRemark() {
        return isSearchMemberRemark;
    }

    public void setSearchMemberRemark(boolean isSearchMemberRemark) {
        this.isSearchMemberRemark = isSearchMemberRemark;
    }

    public boolean isSearchMemberNameCard() {
        return isSearchMemberNameCard;
    }

    public void setSearchMemberNameCard(boolean isSearchMemberNameCard) {
        this.isSearchMemberNameCard = isSearchMemberNameCard;
    }
}
