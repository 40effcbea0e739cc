package com.chat.base.endpoint.entity;

import android.app.Activity;

import com.xinbida.wukongim.entity.WKChannel;

/** A call asked for from a chat: the chat it comes from and the call type (0 audio, 1 video). */
public class CallMenu {
    /** The chat screen the call menu belongs to. */
    public interface ConversationContext {
        WKChannel getChannel();

        Activity getChatActivity();
    }

    public final ConversationContext conversationContext;
    public final int callType;

    public CallMenu(ConversationContext conversationContext, int callType) {
        this.conversationContext = conversationContext;
        this.callType = callType;
    }
}
