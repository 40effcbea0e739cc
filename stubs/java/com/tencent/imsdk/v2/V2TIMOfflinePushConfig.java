package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's V2TIMOfflinePushConfig: an offline push registration (vendor certificate id and device token). */
public class V2TIMOfflinePushConfig {
    private long businessID;
    private String token;
    private boolean isTPNSToken;

    public long getBusinessID() {
        return businessID;
    }

    public void setBusinessID(long businessID) {
        this.businessID = businessID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isTPNSToken() {
        return isTPNSToken;
    }

    public void setTPNSToken(boolean isTPNSToken) {
        this.isTPNSToken = isTPNSToken;
    }

    public V2TIMOfflinePushConfig(long businessID, String token) {
        this.businessID = businessID;
        this.token = token;
    }
}
