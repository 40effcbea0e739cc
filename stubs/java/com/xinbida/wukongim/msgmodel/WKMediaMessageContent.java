package com.xinbida.wukongim.msgmodel;

/** Plain stand-in: content with a file, sent by remote url or local path. */
public class WKMediaMessageContent extends WKMessageContent {
    public String url;
    public String localPath;
}
