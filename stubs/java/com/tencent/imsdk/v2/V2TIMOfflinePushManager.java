package com.tencent.imsdk.v2;

/** Plain stand-in for the IM SDK's offline push manager: keeps the last push registration (no push server). */
public class V2TIMOfflinePushManager {
    private V2TIMOfflinePushConfig config;

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (config == null || config.getToken() == null || config.getToken().isEmpty()) {
            V2TIMManager.fail(callback, 6017, "invalid push config");
            return;
        }
        this.config = config;
        V2TIMManager.succeed(callback);
    }

    public V2TIMOfflinePushConfig getOfflinePushConfig() {
        return config;
    }
}
