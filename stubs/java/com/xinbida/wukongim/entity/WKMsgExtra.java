package com.xinbida.wukongim.entity;

/** Plain stand-in: the server-side state of a message. */
public class WKMsgExtra {
    public int revoke;
    public int isMutualDeleted;
}
