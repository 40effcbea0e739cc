package com.xinbida.wukongim.entity;

import java.util.HashMap;

/** Plain stand-in: a chat channel (a user or a group). */
public class WKChannel {
    public String channelID;
    public byte channelType;
    public String channelName;
    public String channelRemark;
    public String avatar;
    public String avatarCacheKey;
    public int follow;
    public HashMap<String, Object> localExtra;

    public WKChannel(String channelID, byte channelType) {
        this.channelID = channelID;
        this.channelType = channelType;
    }
}
