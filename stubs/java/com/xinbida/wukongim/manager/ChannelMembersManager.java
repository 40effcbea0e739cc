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
            member.status = c.getInt(c.getColumnIndexOrThrow("status"));
            member.isDeleted = c.getInt(c.getColumnIndexOrThrow("is_deleted"));
            return member;
        }
    }
}
