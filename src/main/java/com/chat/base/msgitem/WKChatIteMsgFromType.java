package com.chat.base.msgitem;

/** Which side of the chat a message is on: received from others or sent by the current user. */
public enum WKChatIteMsgFromType {
    RECEIVED, SEND
}
