package com.xinbida.wukongim.entity;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.util.HashMap;

/** Plain stand-in: one message; status 0 sending, 1 sent, 2 failed. */
public class WKMsg {
    public long clientSeq;
    public String clientMsgNO;
    public String messageID;
    public int messageSeq;
    public long orderSeq;
    public long timestamp;
    public String createdAt;
    public String updatedAt;
    public String channelID;
    public byte channelType;
    public String fromUID;
    public int type;
    public int status;
    public int isDeleted;
    public String content;
    public WKMessageContent baseContentMsgModel;
    public int flame;
    public int flameSecond;
    public String robotID;
    public String topicID;
    public String searchableWord;
    public WKMsgSetting setting = new WKMsgSetting();
    public WKMsgHeader header = new WKMsgHeader();
    public HashMap<String, Object> localExtraMap;
    public int expireTime;
    public long expireTimestamp;
    public WKMsgExtra remoteExtra;
}
