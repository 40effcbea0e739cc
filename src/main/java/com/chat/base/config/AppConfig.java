package com.chat.base.config;

/** App-wide feature switch of the extra chat features (red packets); on unless turned off. */
public class AppConfig {
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
