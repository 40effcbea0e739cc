package com.chat.rtc.entity;

/**
 * The call settings the app keeps between starts: whether calling is on (1) and which provider
 * and Tencent app id serve it.
 */
public class RtcConfig {
    public int enabled = 1;
    public String provider;
    public String sdk_app_id;
}
