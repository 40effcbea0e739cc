package com.xinbida.wukongim.entity;

/** Plain stand-in: a channel with messages matching a keyword, and how many. */
public class WKMessageSearchResult {
    public WKChannel wkChannel;
    public int messageCount;
}
