package com.chat.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/** Which links a web page keeps, and handing the others to the apps that claim them. */
public class UriUtils {
    /** Links the web view shows itself without a network page behind them (about:, data:, blob:, file:, javascript:). */
    public static boolean isInternalUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return scheme != null && ("about".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)
                || "blob".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme));
    }

    /**
     * Opens the link in the app that claims it; a web link only in an app other than a browser.
     * Returns false when no app takes it.
     */
    public static boolean openExternal(Context context, Uri uri) {
        if (uri == null || uri.getScheme() == null || isInternalUri(uri)) return false;
        String scheme = uri.getScheme().toLowerCase();
        Intent intent;
        try {
            intent = "intent".equals(scheme) ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (Exception e) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        boolean web = "http".equals(scheme) || "https".equals(scheme);
        if (web) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false;
            intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) return false;
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
