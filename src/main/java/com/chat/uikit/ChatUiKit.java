package com.chat.uikit;

import android.content.Context;
import android.content.Intent;

import com.chat.base.config.AccountConfig;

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

    /** Clears the account and restarts the app from its launcher, which then routes anew. */
    public void logout(int from) {
        AccountConfig.getInstance().clearAccount();
        Context context = getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
