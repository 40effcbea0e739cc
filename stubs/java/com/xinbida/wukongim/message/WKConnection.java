package com.xinbida.wukongim.message;

import com.xinbida.wukongim.WKIM;

/** Plain stand-in: drops the current connection and connects again. */
public class WKConnection {
    private static final WKConnection INSTANCE = new WKConnection();

    public static WKConnection getInstance() {
        return INSTANCE;
    }

    public void reconnection() {
        WKIM.getInstance().getConnectionManager().reconnect("reconnection");
    }
}
