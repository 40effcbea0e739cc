package com.xinbida.wukongim.msgmodel;

/** Plain stand-in: a text message (type 1); its text is the content. */
public class WKTextContent extends WKMessageContent {
    public WKTextContent() {
        type = 1;
    }

    public WKTextContent(String content) {
        this();
        this.content = content;
    }
}
