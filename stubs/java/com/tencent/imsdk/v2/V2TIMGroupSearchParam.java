package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the IM SDK's V2TIMGroupSearchParam: group search parameters. */
public class V2TIMGroupSearchParam {
    private List<String> keywordList = new ArrayList<>();
    private boolean isSearchGroupID;
    private boolean isSearchGroupName;

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public boolean isSearchGroupID() {
        return isSearchGroupID;
    }

    public void setSearchGroupID(boolean isSearchGroupID) {
        this.isSearchGroupID = isSearchGroupID;
    }

    public boolean isSearchGroupName() {
        return isSearchGroupName;
    }

    public void setSearchGroupName(boolean isSearchGroupName) {
        this.isSearchGroupName = isSearchGroupName;
    }
}
