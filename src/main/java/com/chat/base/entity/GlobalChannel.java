package com.chat.base.entity;

/** A channel in search results; channel_name is the remark when there is one. */
public class GlobalChannel {
    public String channel_id;
    public byte channel_type;
    public String channel_name;
    public String channel_remark;

    public String getChannel_id() {
        return channel_id;
    }

    public byte getChannel_type() {
        return channel_type;
    }
}
