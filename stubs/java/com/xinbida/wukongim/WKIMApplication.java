package com.xinbida.wukongim;

import android.content.Context;

import com.xinbida.wukongim.db.WKDBHelper;

/** Plain stand-in: the signed-in IM account and its open database. */
public class WKIMApplication {
    private static final WKIMApplication INSTANCE = new WKIMApplication();
    /** True once a connection was made, until a logout disconnect. */
    public volatile boolean isCanConnect;
    private String uid = "";
    private String token = "";
    private WKDBHelper dbHelper;

    public static WKIMApplication getInstance() {
        return INSTANCE;
    }

    public synchronized WKDBHelper getDbHelper() {
        return dbHelper;
    }

    public synchronized String getUid() {
        return uid;
    }

    public synchronized String getToken() {
        return token;
    }

    synchronized void open(Context context, String uid, String token) {
        closeDbHelper();
        this.uid = uid == null ? "" : uid;
        this.token = token == null ? "" : token;
        WKDBHelper helper = new WKDBHelper(context, this.uid);
        helper.getWritableDatabase();
        dbHelper = helper;
    }

    public synchronized void closeDbHelper() {
        if (dbHelper != null) dbHelper.close();
        dbHelper = null;
    }
}
