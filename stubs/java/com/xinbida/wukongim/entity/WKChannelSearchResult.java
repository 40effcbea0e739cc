package com.xinbida.wukongim.entity;

/** Plain stand-in: a channel found by name or remark. */
public class WKChannelSearchResult {
    public WKChannel wkChannel;
}
