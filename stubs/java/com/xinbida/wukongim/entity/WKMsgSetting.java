package com.xinbida.wukongim.entity;

/** Plain stand-in: message settings. */
public class WKMsgSetting {
    public int receipt;
    public int topic;
    public int stream;
}
