package com.chat.base.entity;

import java.util.Map;

/** A message in search results, with its channel, its sender's channel and its content. */
public class GlobalMessage {
    public String message_idstr;
    public int message_seq;
    public String client_msg_no;
    public String from_uid;
    public long timestamp;
    public int is_deleted;
    public GlobalChannel channel;
    public GlobalChannel from_channel;
    public Map<String, Object> payload;

    public void set_deleted(int deleted) {
        is_deleted = deleted;
    }

    public int getMessage_seq() {
        return message_seq;
    }

    public GlobalChannel getChannel() {
        return channel;
    }
}
