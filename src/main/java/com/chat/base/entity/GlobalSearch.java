package com.chat.base.entity;

import java.util.List;

/** Result of a local search. */
public class GlobalSearch {
    public List<GlobalChannel> friends;
    public List<GlobalChannel> groups;
    public List<GlobalMessage> messages;
}
