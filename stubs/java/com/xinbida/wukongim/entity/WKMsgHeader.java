package com.xinbida.wukongim.entity;

/** Plain stand-in: message header flags. */
public class WKMsgHeader {
    public boolean noPersist;
    public boolean redDot = true;
    public boolean syncOnce;
}
