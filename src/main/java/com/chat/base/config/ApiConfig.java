package com.chat.base.config;

import app.network.RetrofitClient;

/** Base address of the app server, set from the enterprise config. */
public class ApiConfig {
    public static String baseUrl = "";
    /** The base Retrofit builds its services on: the same address as baseUrl. */
    public static String BASE_URL = "";

    /** Keeps one trailing slash: paths are appended to baseUrl directly and Retrofit needs it. */
    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        BASE_URL = baseUrl;
        RetrofitClient.getInstance().reset();
    }

    /** A user's (channel type 1) or group's avatar on the app server. */
    public static String getAvatarUrl(String uid, byte channelType) {
        return baseUrl + (channelType == 1 ? "users/" : "groups/") + uid + "/avatar";
    }

    /** A path the app server stored (an uploaded avatar, file) as a full URL; full URLs stay. */
    public static String getFullUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }
}
