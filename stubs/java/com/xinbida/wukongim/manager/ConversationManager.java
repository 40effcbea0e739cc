package com.xinbida.wukongim.manager;

import android.database.Cursor;

import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKUIConversationMsg;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in: the account's conversations, as storing messages keeps them. */
public class ConversationManager {
    /** The conversations not deleted, latest message first. */
    public List<WKUIConversationMsg> getAll() {
        List<WKUIConversationMsg> list = new ArrayList<>();
        WKDBHelper helper = WKIMApplication.getInstance().getDbHelper();
        if (helper == null) return list;
        // Only the channel, the last message's number and its time are read here, so a
        // conversation has no unread count in this stub, unlike the WuKongIM SDK, whose
        // conversations keep unread counts.
        try (Cursor c = helper.rawQuery("SELECT channel_id, channel_type, last_client_msg_no, last_msg_timestamp"
                + " FROM conversation WHERE is_deleted=0 ORDER BY last_msg_timestamp DESC", null)) {
            while (c.moveToNext()) {
                WKUIConversationMsg msg = new WKUIConversationMsg();
                msg.channelID = c.getString(0);
                msg.channelType = (byte) c.getInt(1);
                msg.lastMsgClientNo = c.getString(2);
                msg.lastMsgTimestamp = c.getLong(3);
                list.add(msg);
            }
        }
        return list;
    }
}
