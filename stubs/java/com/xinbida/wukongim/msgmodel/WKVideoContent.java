package com.xinbida.wukongim.msgmodel;

/** Plain stand-in: video content with its cover image. */
public class WKVideoContent extends WKMediaMessageContent {
    public String cover;
    public String coverLocalPath;
}
