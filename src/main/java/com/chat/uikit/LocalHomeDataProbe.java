/*
 * Reports whether the current account's local database holds any contact or conversation rows.
 * Both public queries go through runProbe, which checks the session, runs a LIMIT 1 query through
 * the IM database helper, and checks the session again before reading the cursor. A missing
 * session, missing helper, null cursor, account change during the query or any thrown error gives
 * ERROR rather than EMPTY.
 */
package com.chat.uikit;

import android.database.Cursor;
import android.text.TextUtils;

import com.chat.base.config.AccountConfig;
import com.chat.base.utils.Logger;
import com.chat.base.utils.DiagnosticLog;
import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.db.WKDBHelper;

/**
 * 首页空数据本地探测器。
 *
 * <p>结果含义：EMPTY 表示当前帐号本地该表无可见记录；HAS_ROWS 表示存在记录；ERROR 表示无法安全判断。
 */
public abstract class LocalHomeDataProbe {

    public enum QueryState {
        EMPTY,
        HAS_ROWS,
        ERROR
    }

    public static QueryState queryContacts() {
        // Matches channel rows of type 1 with follow 1 and status 1 that are not deleted; the type
        // is bound as a byte.
        return runProbe(
                "SELECT 1 FROM channel WHERE channel_type=? AND follow=? AND status=? AND is_deleted=0 LIMIT 1",
                new Object[]{(byte) 1, 1, 1}, "联系人");
    }

    public static QueryState queryConversations() {
        return runProbe("SELECT 1 FROM conversation WHERE is_deleted=0 LIMIT 1",
                new Object[0], "会话");
    }

    private static QueryState runProbe(String sql, Object[] values, String label) {
        // uid and token are captured once so isSessionValid can tell whether the account changed
        // between the start of the probe and the query result.
        String uid = AccountConfig.getInstance().getUid();
        String token = AccountConfig.getInstance().getToken();
        if (!isSessionValid(uid, token)) {
            return QueryState.ERROR;
        }
        Cursor cursor = null;
        try {
            WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
            if (dbHelper == null) {
                return QueryState.ERROR;
            }
            cursor = dbHelper.rawQuery(sql, values);
            // The second session check catches a logout or account switch that happened while the
            // query ran, so another account's rows are not reported.
            if (cursor == null || !isSessionValid(uid, token)) {
                return QueryState.ERROR;
            }
            // moveToFirst is true when at least one row matched; LIMIT 1 keeps the result to one
            // row at most.
            return cursor.moveToFirst() ? QueryState.HAS_ROWS : QueryState.EMPTY;
        } catch (Throwable t) {
            Logger.d("LocalHomeDataProbe", "探测本地" + label + "失败", t);
            DiagnosticLog.recordException("数据库状态",
                    "确认本地" + label + "是否为空失败", t);
            return QueryState.ERROR;
        } finally {
            if (cursor != null) {
                try {
                    // A failure in close is only logged so it cannot replace the result already
                    // chosen.
                    cursor.close();
                } catch (Throwable t) {
                    Logger.d("LocalHomeDataProbe", "关闭本地数据探测游标失败", t);
                }
            }
        }
    }

    private static boolean isSessionValid(String uid, String token) {
        // The captured uid and token must be non-empty and equal to the values in both the account
        // config and the IM application, and the UI kit must report a login.
        return !TextUtils.isEmpty(uid)
                && !TextUtils.isEmpty(token)
                && TextUtils.equals(uid, AccountConfig.getInstance().getUid())
                && TextUtils.equals(token, AccountConfig.getInstance().getToken())
                && TextUtils.equals(uid, WKIMApplication.getInstance().getUid())
                && TextUtils.equals(token, WKIMApplication.getInstance().getToken())
                && ChatUiKit.getInstance().isLoggedIn();
    }
}
