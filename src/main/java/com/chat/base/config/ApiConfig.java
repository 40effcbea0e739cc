package com.chat.base.config;

/** Base address of the app server, set from the enterprise config. */
public class ApiConfig {
    public static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** A user's (channel type 1) or group's avatar on the app server. */
    public static String getAvatarUrl(String uid, byte channelType) {
        return baseUrl + (channelType == 1 ? "users/" : "groups/") + uid + "/avatar";
    }
}
