package com.chat.base.endpoint.entity;

import androidx.activity.ComponentActivity;

/** What the chat view opens: a channel, positioned at an order sequence (0 for the latest). */
public class ChatViewParams {
    public ComponentActivity activity;
    public String channelId;
    public byte channelType;
    public long tipsOrderSeq;
    public boolean isNewTask;

    public ChatViewParams(ComponentActivity activity, String channelId, byte channelType,
                          long tipsOrderSeq, boolean isNewTask) {
        this.activity = activity;
        this.channelId = channelId;
        this.channelType = channelType;
        this.tipsOrderSeq = tipsOrderSeq;
        this.isNewTask = isNewTask;
    }
}
