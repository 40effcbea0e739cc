package com.xinbida.wukongim.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Plain stand-in: one SQLite database per account, with the tables the app reads. */
public class WKDBHelper extends SQLiteOpenHelper {
    public WKDBHelper(Context context, String uid) {
        // The file name follows the uid, so each account gets its own database; uid u1 opens
        // wk_u1.db.
        super(context, "wk_" + uid + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message(client_seq INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " client_msg_no TEXT UNIQUE, message_id TEXT, message_seq INTEGER DEFAULT 0,"
                + " order_seq INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0, channel_id TEXT,"
                + " channel_type INTEGER DEFAULT 0, from_uid TEXT, type INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 0, is_deleted INTEGER DEFAULT 0, content TEXT,"
                + " flame INTEGER DEFAULT 0, flame_second INTEGER DEFAULT 0, topic_id TEXT,"
                + " searchable_word TEXT, expire_time INTEGER DEFAULT 0,"
                + " expire_timestamp INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE channel(channel_id TEXT, channel_type INTEGER, channel_name TEXT,"
                + " channel_remark TEXT, avatar TEXT, avatar_cache_key TEXT, follow INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 1, is_deleted INTEGER DEFAULT 0, local_extra TEXT,"
                + " PRIMARY KEY(channel_id, channel_type))");
        db.execSQL("CREATE TABLE channel_members(channel_id TEXT, channel_type INTEGER,"
                + " member_uid TEXT, member_name TEXT, member_remark TEXT, member_avatar_cache_key TEXT,"
                + " role INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 1, is_deleted INTEGER DEFAULT 0,"
                + " PRIMARY KEY(channel_id, channel_type, member_uid))");
        db.execSQL("CREATE TABLE conversation(channel_id TEXT, channel_type INTEGER,"
                + " last_client_msg_no TEXT, last_msg_timestamp INTEGER DEFAULT 0,"
                + " is_deleted INTEGER DEFAULT 0, PRIMARY KEY(channel_id, channel_type))");
    }

    /**
     * This body is empty, and since the version is fixed at 1, Android never calls it for these
     * files.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql, Object[] args) {
        String[] values = null;
        if (args != null) {
            values = new String[args.length];
            for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        }
        return getReadableDatabase().rawQuery(sql, values);
    }
}
