package com.xinbida.wukongim.manager;

import android.database.Cursor;

import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in: reads channel members stored in the account's database. */
public class ChannelMembersManager {
    public WKChannelMember getMember(String channelId, byte channelType, String uid) {
        List<WKChannelMember> members = query(" AND member_uid=?", new Object[]{channelId, channelType, uid});
        return members.isEmpty() ? null : members.get(0);
    }

    /** The channel's members that are not deleted. */
    public List<WKChannelMember> getMembers(String channelId, byte channelType) {
        return query(" AND is_deleted=0", new Object[]{channelId, channelType});
    }

    private static List<WKChannelMember> query(String where, Object[] args) {
        List<WKChannelMember> list = new ArrayList<>();
        WKDBHelper helper = WKIMApplication.getInstance().getDbHelper();
        if (helper == null) return list;
        try (Cursor c = helper.rawQuery("SELECT * FROM channel_members WHERE channel_id=?"
                + " AND channel_type=?" + where, args)) {
            while (c.moveToNext()) {
                WKChannelMember member = new WKChannelMember();
                member.memberUID = c.getString(c.getColumnIndexOrThrow("member_uid"));
                member.memberName = c.getString(c.getColumnIndexOrThrow("member_name"));
                member.memberRemark = c.getString(c.getColumnIndexOrThrow("member_remark"));
                member.memberAvatarCacheKey = c.getString(c.getColumnIndexOrThrow("member_avatar_cache_key"));
                member.role = c.getInt(c.getColumnIndexOrThrow("role"));
                member.status = c.getInt(c.getColumnIndexOrThrow("status"));
                member.isDeleted = c.getInt(c.getColumnIndexOrThrow("is_deleted"));
                list.add(member);
            }
        }
        return list;
    }
}
