package com.xinbida.wukongim.manager;

import android.database.Cursor;

import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannelMember;

/** Plain stand-in: reads channel members stored in the account's database. */
public class ChannelMembersManager {
    public WKChannelMember getMember(String channelId, byte channelType, String uid) {
        WKDBHelper helper = WKIMApplication.getInstance().getDbHelper();
        if (helper == null) return null;
        try (Cursor c = helper.rawQuery("SELECT * FROM channel_members WHERE channel_id=?"
                + " AND channel_type=? AND member_uid=?", new Object[]{channelId, channelType, uid})) {
            if (!c.moveToFirst()) return null;
            WKChannelMember member = new WKChannelMember();
            member.memberUID = uid;
            member.memberName = c.getString(c.getColumnIndexOrThrow("member_name"));
            member.memberRemark = c.getString(c.getColumnIndexOrThrow("member_remark"));
            member.memberAvatarCacheKey = c.getString(c.getColumnIndexOrThrow("member_avatar_cache_key"));
            member.role = c.getInt(c.getColumnIndexOrThrow("role"));
            member.status = c.getInt(c.getColumnIndexOrThrow("status"));
            member.isDeleted = c.getInt(c.getColumnIndexOrThrow("is_deleted"));
            return member;
        }
    }
}
