package com.chat.base.entity;

import java.util.List;

/**
 * A local search: keyword, optional channel, sender, topic and content types (empty for all),
 * one-based page of limit results, and an optional time window (0 for none).
 */
public class GlobalSearchReq {
    public int onlyMessage;
    public String keyword;
    public String channelId;
    public byte channelType;
    public String fromUID;
    public String topic;
    public List<Integer> contentType;
    public int page;
    public int limit;
    public long startTime;
    public long endTime;

    public GlobalSearchReq(int onlyMessage, String keyword, String channelId, byte channelType,
                           String fromUID, String topic, List<Integer> contentType, int page,
                           int limit, long startTime, long endTime) {
        this.onlyMessage = onlyMessage;
        this.keyword = keyword;
        this.channelId = channelId;
        this.channelType = channelType;
        this.fromUID = fromUID;
        this.topic = topic;
        this.contentType = contentType;
        this.page = page;
        this.limit = limit;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
