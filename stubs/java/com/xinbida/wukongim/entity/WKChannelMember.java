package com.xinbida.wukongim.entity;

/** Plain stand-in: a member of a group channel. */
public class WKChannelMember {
    public String memberUID;
    public String memberName;
    public String memberRemark;
    public String memberAvatarCacheKey;
    /** 1 owner, 2 manager, 0 member. */
    public int role;
    public int status;
    public int isDeleted;
}
