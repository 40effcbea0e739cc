package com.chat.rtc.multi;

import com.xinbida.wukongim.entity.WKChannelMember;

/** A group member offered for a group call: checked 1 when picked; isCanCheck 1 when the user may toggle it. */
public class GroupMemberEntity {
    public int checked;
    public int isCanCheck;
    public WKChannelMember member;
}
