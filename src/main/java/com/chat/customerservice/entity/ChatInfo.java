package com.chat.customerservice.entity;

/** The customer-service chat to open: its channel. */
public class ChatInfo {
    public String channel_id;
    public byte channel_type;
}
