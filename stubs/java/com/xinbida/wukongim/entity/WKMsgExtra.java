package com.xinbida.wukongim.entity;

/** Plain stand-in: the server-side state of a message. */
public class WKMsgExtra {
    public int revoke;
    public int isMutualDeleted;
    /** The sender's edit of the content (JSON), and its decoded form once read. */
    public String contentEdit;
    public com.xinbida.wukongim.msgmodel.WKMessageContent contentEditMsgModel;
}
