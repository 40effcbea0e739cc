package com.xinbida.wukongim.entity;

import com.xinbida.wukongim.WKIM;

/** Plain stand-in: one conversation of the home list, its channel and its last message. */
public class WKUIConversationMsg {
    public String channelID;
    public byte channelType;
    public String lastMsgClientNo;
    public long lastMsgTimestamp;

    /** The stored channel, or a bare one when the database has none. */
    public WKChannel getWkChannel() {
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelID, channelType);
        return channel == null ? new WKChannel(channelID, channelType) : channel;
    }

    public WKMsg getWkMsg() {
        return lastMsgClientNo == null ? null : WKIM.getInstance().getMsgManager().getWithClientMsgNO(lastMsgClientNo);
    }
}
