package com.xinbida.wukongim.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMessageSearchResult;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in: stores messages in the account's database. A message sent while connected is
 * acknowledged (status 1, its server and order sequence the stored row's number); otherwise it is
 * stored as failed (status 2). Both acks reach the listeners on the main looper. Text (type 1)
 * decodes without registration.
 */
public class MsgManager {
    public interface ISendACK {
        void msgACK(WKMsg msg);
    }

    public interface ISendMsgCallBack {
        void onInsert(WKMsg msg);
    }

    /** Content classes by message type; types not registered decode to plain WKMessageContent. */
    private final Map<Integer, Class<? extends WKMessageContent>> contentTypes = new ConcurrentHashMap<>();

    {
        registerContentMsg(WKTextContent.class);
    }
    private final Map<String, ISendACK> ackListeners = new ConcurrentHashMap<>();
    private final Map<String, ISendMsgCallBack> sendListeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addOnSendMsgAckListener(String key, ISendACK listener) {
        ackListeners.put(key, listener);
    }

    public void addOnSendMsgCallback(String key, ISendMsgCallBack listener) {
        sendListeners.put(key, listener);
    }

    /** The class's no-arg instance tells its message type. */
    public void registerContentMsg(Class<? extends WKMessageContent> contentClass) {
        try {
            contentTypes.put(contentClass.getDeclaredConstructor().newInstance().type, contentClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Null when the text is not a JSON object. */
    public WKMessageContent getMsgContentModel(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Class<? extends WKMessageContent> type = contentTypes.get(object.optInt("type"));
            WKMessageContent content = (type == null ? new WKMessageContent()
                    : type.getDeclaredConstructor().newInstance()).decodeMsg(object);
            content.type = object.optInt("type");
            return content;
        } catch (Exception e) {
            return null;
        }
    }

    public WKMsg getWithClientMsgNO(String clientMsgNo) {
        try (Cursor cursor = db().rawQuery("SELECT * FROM message WHERE client_msg_no=?",
                new String[]{clientMsgNo})) {
            return cursor.moveToFirst() ? toMsg(cursor) : null;
        }
    }

    public void sendMessage(WKMsg msg) {
        SQLiteDatabase db = db();
        WKIMApplication app = WKIMApplication.getInstance();
        if (TextUtils.isEmpty(msg.clientMsgNO)) msg.clientMsgNO = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(msg.fromUID)) msg.fromUID = app.getUid();
        if (msg.timestamp <= 0) msg.timestamp = System.currentTimeMillis() / 1000L;
        if (TextUtils.isEmpty(msg.searchableWord) && msg.baseContentMsgModel != null) {
            msg.searchableWord = msg.baseContentMsgModel.getDisplayContent();
        }
        if (msg.baseContentMsgModel != null) {
            try {
                JSONObject json = msg.baseContentMsgModel.encodeMsg();
                json.put("type", msg.type);
                msg.content = json.toString();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        // The message never leaves the device in this stub: the connection flag alone decides
        // success, and message_id and message_seq are made up locally on the main looper. The
        // WuKongIM SDK instead sends the message to the IM server and takes these values from the
        // server's ack.
        boolean connected = WKIM.getInstance().getConnectionManager().isConnected();
        msg.status = connected ? 0 : 2;
        store(db, msg);
        for (ISendMsgCallBack listener : sendListeners.values()) listener.onInsert(msg);
        mainHandler.post(() -> {
            if (connected) {
                msg.status = 1;
                msg.messageID = UUID.randomUUID().toString();
                msg.messageSeq = (int) msg.clientSeq;
                msg.orderSeq = msg.messageSeq;
                ContentValues ack = new ContentValues();
                ack.put("status", msg.status);
                ack.put("message_id", msg.messageID);
                ack.put("message_seq", msg.messageSeq);
                ack.put("order_seq", msg.orderSeq);
                db.update("message", ack, "client_msg_no=?", new String[]{msg.clientMsgNO});
            }
            for (ISendACK listener : ackListeners.values()) listener.msgACK(msg);
        });
    }

    /**
     * Stores a message made on this device as it is, without sending it, as its channel's last
     * message. This store keeps no unread counts, so addRedDot changes nothing.
     */
    public void saveAndUpdateConversationMsg(WKMsg msg, boolean addRedDot) {
        if (TextUtils.isEmpty(msg.clientMsgNO)) msg.clientMsgNO = UUID.randomUUID().toString();
        store(db(), msg);
    }

    private void store(SQLiteDatabase db, WKMsg msg) {
        ContentValues values = toValues(msg);
        if (db.update("message", values, "client_msg_no=?", new String[]{msg.clientMsgNO}) == 0) {
            msg.clientSeq = db.insertOrThrow("message", null, values);
        } else {
            msg.clientSeq = getWithClientMsgNO(msg.clientMsgNO).clientSeq;
        }
        ContentValues conversation = new ContentValues();
        conversation.put("channel_id", msg.channelID);
        conversation.put("channel_type", msg.channelType);
        conversation.put("last_client_msg_no", msg.clientMsgNO);
        conversation.put("last_msg_timestamp", msg.timestamp);
        db.insertWithOnConflict("conversation", null, conversation, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateContentAndRefresh(String clientMsgNo, String content, boolean refresh) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        db().update("message", values, "client_msg_no=?", new String[]{clientMsgNo});
    }

    /** A channel's messages not deleted, in the order they were stored. */
    public List<WKMsg> getChannelMessages(String channelId, byte channelType) {
        return query("SELECT * FROM message WHERE channel_id=? AND channel_type=? AND is_deleted=0 ORDER BY client_seq",
                new String[]{channelId, String.valueOf(channelType)});
    }

    /** Every stored message, oldest first. */
    public List<WKMsg> getAll() {
        return query("SELECT * FROM message ORDER BY order_seq, client_seq", null);
    }

    /** The channels whose messages' searchable words contain the keyword. */
    public List<WKMessageSearchResult> search(String keyword) {
        List<WKMessageSearchResult> results = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT channel_id, channel_type, COUNT(*) FROM message"
                + " WHERE is_deleted=0 AND searchable_word LIKE ? GROUP BY channel_id, channel_type",
                new String[]{ChannelManager.like(keyword)})) {
            while (c.moveToNext()) {
                byte type = (byte) c.getInt(1);
                WKMessageSearchResult result = new WKMessageSearchResult();
                result.wkChannel = WKIM.getInstance().getChannelManager().getChannel(c.getString(0), type);
                if (result.wkChannel == null) result.wkChannel = new WKChannel(c.getString(0), type);
                result.messageCount = c.getInt(2);
                results.add(result);
            }
        }
        return results;
    }

    /** Messages of one channel whose searchable words contain the keyword, newest first. */
    public List<WKMsg> searchWithChannel(String keyword, String channelId, byte channelType) {
        return query("SELECT * FROM message WHERE channel_id=? AND channel_type=?"
                + " AND searchable_word LIKE ? ORDER BY timestamp DESC",
                new String[]{channelId, String.valueOf(channelType), ChannelManager.like(keyword)});
    }

    /** The order sequence of a channel's message by its server sequence; the sequence when unknown. */
    public long getMessageOrderSeq(long messageSeq, String channelId, byte channelType) {
        try (Cursor c = db().rawQuery("SELECT order_seq FROM message WHERE channel_id=?"
                + " AND channel_type=? AND message_seq=?",
                new String[]{channelId, String.valueOf(channelType), String.valueOf(messageSeq)})) {
            return c.moveToFirst() && c.getLong(0) > 0 ? c.getLong(0) : messageSeq;
        }
    }

    private List<WKMsg> query(String sql, String[] args) {
        List<WKMsg> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) list.add(toMsg(cursor));
        }
        return list;
    }

    private static SQLiteDatabase db() {
        WKDBHelper helper = WKIMApplication.getInstance().getDbHelper();
        if (helper == null) throw new IllegalStateException("IM database is not open");
        return helper.getWritableDatabase();
    }

    private static ContentValues toValues(WKMsg msg) {
        ContentValues values = new ContentValues();
        values.put("client_msg_no", msg.clientMsgNO);
        values.put("message_id", msg.messageID);
        values.put("message_seq", msg.messageSeq);
        values.put("order_seq", msg.orderSeq);
        values.put("timestamp", msg.timestamp);
        values.put("channel_id", msg.channelID);
        values.put("channel_type", msg.channelType);
        values.put("from_uid", msg.fromUID);
        values.put("type", msg.type);
        values.put("status", msg.status);
        values.put("is_deleted", msg.isDeleted);
        values.put("content", msg.content);
        values.put("flame", msg.flame);
        values.put("flame_second", msg.flameSecond);
        values.put("topic_id", msg.topicID);
        values.put("searchable_word", msg.searchableWord);
        values.put("expire_time", msg.expireTime);
        values.put("expire_timestamp", msg.expireTimestamp);
        return values;
    }

    private WKMsg toMsg(Cursor c) {
        WKMsg msg = new WKMsg();
        msg.clientSeq = c.getLong(c.getColumnIndexOrThrow("client_seq"));
        msg.clientMsgNO = c.getString(c.getColumnIndexOrThrow("client_msg_no"));
        msg.messageID = c.getString(c.getColumnIndexOrThrow("message_id"));
        msg.messageSeq = c.getInt(c.getColumnIndexOrThrow("message_seq"));
        msg.orderSeq = c.getLong(c.getColumnIndexOrThrow("order_seq"));
        msg.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
        msg.channelID = c.getString(c.getColumnIndexOrThrow("channel_id"));
        msg.channelType = (byte) c.getInt(c.getColumnIndexOrThrow("channel_type"));
        msg.fromUID = c.getString(c.getColumnIndexOrThrow("from_uid"));
        msg.type = c.getInt(c.getColumnIndexOrThrow("type"));
        msg.status = c.getInt(c.getColumnIndexOrThrow("status"));
        msg.isDeleted = c.getInt(c.getColumnIndexOrThrow("is_deleted"));
        msg.content = c.getString(c.getColumnIndexOrThrow("content"));
        msg.flame = c.getInt(c.getColumnIndexOrThrow("flame"));
        msg.flameSecond = c.getInt(c.getColumnIndexOrThrow("flame_second"));
        msg.topicID = c.getString(c.getColumnIndexOrThrow("topic_id"));
        msg.searchableWord = c.getString(c.getColumnIndexOrThrow("searchable_word"));
        msg.expireTime = c.getInt(c.getColumnIndexOrThrow("expire_time"));
        msg.expireTimestamp = c.getLong(c.getColumnIndexOrThrow("expire_timestamp"));
        if (!TextUtils.isEmpty(msg.content)) msg.baseContentMsgModel = getMsgContentModel(msg.content);
        return msg;
    }
}
