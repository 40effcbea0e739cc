package com.chat.uikit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chat.base.config.AccountConfig;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.WKIMApplication;

import app.message.recovery.PendingMessageRecovery;
import core.ChatConfigHolder;

/** The chat module's entry: account session of the home screens. */
public class ChatUiKit {
    private static final ChatUiKit INSTANCE = new ChatUiKit();

    public static ChatUiKit getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ChatConfigHolder.getInstance().getContext();
    }

    /** Logged in means uid, token and IM token are all stored. */
    public boolean isLoggedIn() {
        AccountConfig account = AccountConfig.getInstance();
        return !TextUtils.isEmpty(account.getUid()) && !TextUtils.isEmpty(account.getToken())
                && !TextUtils.isEmpty(account.getImToken());
    }

    /** The IM database, for callers that only ask whether it is open. */
    public static Database getDatabase() {
        return DATABASE;
    }

    private static final Database DATABASE = new Database();

    public static final class Database {
        public boolean isAvailable() {
            return INSTANCE.isDatabaseAvailable();
        }
    }

    /** An IM database is open. */
    public boolean isDatabaseAvailable() {
        return WKIMApplication.getInstance().getDbHelper() != null;
    }

    /** The open IM database belongs to the logged-in account. */
    public boolean isDatabaseReady() {
        return isLoggedIn() && isDatabaseAvailable()
                && TextUtils.equals(AccountConfig.getInstance().getUid(), WKIMApplication.getInstance().getUid())
                && TextUtils.equals(AccountConfig.getInstance().getToken(), WKIMApplication.getInstance().getToken());
    }

    /** Opens the logged-in account's IM database unless it is open already. */
    public boolean tryRestoreDatabase() {
        if (!isLoggedIn() || getContext() == null) return false;
        if (!isDatabaseReady()) {
            WKIM.getInstance().init(getContext(), AccountConfig.getInstance().getUid(),
                    AccountConfig.getInstance().getToken());
        }
        return isDatabaseReady();
    }

    /** Clears the account and restarts the app from its launcher, which then routes anew. */
    public void logout(int from) {
        PendingMessageRecovery.stop();
        WKIM.getInstance().getConnectionManager().disconnect(true);
        ChatConfigHolder.getInstance().closeDatabase();
        AccountConfig.getInstance().clearAccount();
        Context context = getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
