package com.chat.rtc.entity;

/** The app server's answer to preparing a one-to-one call: the provider and this user's credential for it. */
public class RtcCallPrepare {
    public int enabled;
    public String provider;
    public String sdk_app_id;
    public String user_id;
    public String user_sig;

    public boolean isEnabled() {
        return enabled == 1;
    }

    public boolean isTencentTrtc() {
        return "tencent_trtc".equals(provider);
    }
}
