package com.chat.base.config;

/** Base address of the app server, set from the enterprise config. */
public class ApiConfig {
    public static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
