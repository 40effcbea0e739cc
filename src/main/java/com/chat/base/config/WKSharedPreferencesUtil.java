/*
 * Every read and write goes through the one private file "wk_sp", looked up on each call from the
 * context ChatConfigHolder holds, so that context must be set before any call. Writes use apply,
 * which saves in the background and returns at once.
 */
package com.chat.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import core.ChatConfigHolder;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class WKSharedPreferencesUtil {
    private static final WKSharedPreferencesUtil INSTANCE = new WKSharedPreferencesUtil();

    public static WKSharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return ChatConfigHolder.getInstance().getContext().getSharedPreferences("wk_sp", Context.MODE_PRIVATE);
    }

    /** A flag that was never written reads as true. */
    public boolean getBoolean(String key) {
        return getBoolean(key, true);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A key that was never written reads as an empty string.
        return sp().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply reports no failure, but a read right after already sees the new value in memory.
        sp().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
