package com.xinbida.wukongim.entity;

/** Plain stand-in: a member of a group channel. */
public class WKChannelMember {
    public int status;
    public int isDeleted;
}
