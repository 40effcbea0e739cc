package com.chat.groupmanage.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.xinbida.wukongim.entity.WKChannelMember;

/** A row of a group member list: type 1 a member, type 2 the extra entry after them. */
public class GroupMemberEntity implements MultiItemEntity {
    public int itemType;
    public WKChannelMember channelMember;

    @Override
    public int getItemType() {
        return itemType;
    }
}
