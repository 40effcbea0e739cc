package com.xinbida.wukongim.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Plain stand-in: reads channels stored in the account's database. */
public class ChannelManager {
    public WKChannel getChannel(String channelId, byte channelType) {
        WKDBHelper helper = WKIMApplication.getInstance().getDbHelper();
        if (helper == null) return null;
        try (Cursor c = helper.rawQuery("SELECT * FROM channel WHERE channel_id=? AND channel_type=?",
                new Object[]{channelId, channelType})) {
            if (!c.moveToFirst()) return null;
            WKChannel channel = new WKChannel(channelId, channelType);
            channel.channelName = c.getString(c.getColumnIndexOrThrow("channel_name"));
            channel.channelRemark = c.getString(c.getColumnIndexOrThrow("channel_remark"));
            channel.avatar = c.getString(c.getColumnIndexOrThrow("avatar"));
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
            return channel;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
