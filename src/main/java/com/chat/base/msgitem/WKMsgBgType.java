package com.chat.base.msgitem;

/** A bubble's place in a run of one sender's messages, which decides its rounded corners. */
public enum WKMsgBgType {
    single, top, center, bottom
}
