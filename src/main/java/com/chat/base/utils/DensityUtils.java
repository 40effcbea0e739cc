package com.chat.base.utils;

import android.content.res.Resources;

/** dp to pixels on the device's screen density. */
public class DensityUtils {
    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
