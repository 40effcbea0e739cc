package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMOfflinePushInfo: offline push options of a sent message. */
public class V2TIMOfflinePushInfo {
    private String title;
    private String desc;
    private boolean disablePush;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean getDisablePush() {
        return disablePush;
    }

    public void setDisablePush(boolean disablePush) {
        this.disablePush = disablePush;
    }
}
