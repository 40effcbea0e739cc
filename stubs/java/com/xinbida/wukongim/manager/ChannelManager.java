package com.xinbida.wukongim.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelSearchResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** Plain stand-in: reads channels stored in the account's database. */
public class ChannelManager {
    public WKChannel getChannel(String channelId, byte channelType) {
        List<WKChannel> list = query("SELECT * FROM channel WHERE channel_id=? AND channel_type=?",
                new Object[]{channelId, channelType});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Channels of every type whose name or remark contains the keyword. */
    public List<WKChannelSearchResult> search(String keyword) {
        List<WKChannelSearchResult> results = new ArrayList<>();
        for (WKChannel channel : query("SELECT * FROM channel WHERE is_deleted=0"
                + " AND (channel_name LIKE ? OR channel_remark LIKE ?)", new Object[]{like(keyword), like(keyword)})) {
            WKChannelSearchResult result = new WKChannelSearchResult();
            result.wkChannel = channel;
            results.add(result);
        }
        return results;
    }

    /** Channels of one type and follow state whose name or remark contains the keyword. */
    public List<WKChannel> searchWithChannelTypeAndFollow(String keyword, byte channelType, int follow) {
        return query("SELECT * FROM channel WHERE is_deleted=0 AND channel_type=? AND follow=?"
                + " AND (channel_name LIKE ? OR channel_remark LIKE ?)",
                new Object[]{channelType, follow, like(keyword), like(keyword)});
    }

    /** Channels of one type with the given follow state and status. */
    public List<WKChannel> getWithFollowAndStatus(byte channelType, int follow, int status) {
        return query("SELECT * FROM channel WHERE is_deleted=0 AND channel_type=? AND follow=? AND status=?",
                new Object[]{channelType, follow, status});
    }

    static String like(String keyword) {
        return "%" + keyword + "%";
    }

    private static List<WKChannel> query(String sql, Object[] args) {
        List<WKChannel> list = new ArrayList<>();
        WKDBHelper helper = WKIMApplication.getInstance().getDbHelper();
        if (helper == null) return list;
        try (Cursor c = helper.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                WKChannel channel = new WKChannel(c.getString(c.getColumnIndexOrThrow("channel_id")),
                        (byte) c.getInt(c.getColumnIndexOrThrow("channel_type")));
                channel.channelName = c.getString(c.getColumnIndexOrThrow("channel_name"));
                channel.channelRemark = c.getString(c.getColumnIndexOrThrow("channel_remark"));
                channel.avatar = c.getString(c.getColumnIndexOrThrow("avatar"));
                channel.avatarCacheKey = c.getString(c.getColumnIndexOrThrow("avatar_cache_key"));
                channel.follow = c.getInt(c.getColumnIndexOrThrow("follow"));
                String extra = c.getString(c.getColumnIndexOrThrow("local_extra"));
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject json = new JSONObject(extra);
                    channel.localExtra = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        channel.localExtra.put(key, json.get(key));
                    }
                }
                list.add(channel);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
