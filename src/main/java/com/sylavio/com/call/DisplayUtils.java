/*
 * Converts dp to pixels using display density, rounding half up: density 2.0 turns 10 into 20.
 */
package com.sylavio.com.call;

import android.content.Context;

public abstract class DisplayUtils {
    public static final int dpToPx(Context context, int i) {
        return (int) ((context.getResources().getDisplayMetrics().density * ((float) i)) + 0.5f);
    }
}
