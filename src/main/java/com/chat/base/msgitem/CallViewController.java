package com.chat.base.msgitem;

import android.util.SparseArray;

/** The chat list's item providers by message type. */
public class CallViewController {
    private static final CallViewController INSTANCE = new CallViewController();
    private final SparseArray<WKChatBaseProvider> providers = new SparseArray<>();

    public static CallViewController getInstance() {
        return INSTANCE;
    }

    /** A later provider for the same type replaces the earlier one. */
    public synchronized void register(int type, WKChatBaseProvider provider) {
        providers.put(type, provider);
    }

    /** The provider of a message type the app adds itself (call records). */
    public void registerHandler(int type, WKChatBaseProvider provider) {
        register(type, provider);
    }

    /** Null for a type nobody registered. */
    public synchronized WKChatBaseProvider getProvider(int type) {
        return providers.get(type);
    }
}
