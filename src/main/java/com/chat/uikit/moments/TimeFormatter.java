/*
 * Turns an epoch-millisecond time into a relative label. The label depends on the time's distance
 * from now and on its calendar day in the default time zone.
 */
package com.chat.uikit.moments;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Post times as the feed shows them: 刚刚, minutes or hours ago, 昨天, then the date. */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String formatTime(long millis) {
        long diff = System.currentTimeMillis() - millis;
        // Also covers times in the future, whose diff is negative.
        if (diff < 60_000L) return "刚刚";
        // Integer division truncates, so 150000 ms gives "2分钟前".
        if (diff < 3_600_000L) return diff / 60_000L + "分钟前";
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        // A day-of-year difference only holds within one year, hence the sameYear checks below.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        // A time 3.5 hours ago earlier today gives "3小时前".
        if (sameYear && days == 0) return diff / 3_600_000L + "小时前";
        if (sameYear && days == 1) return "昨天";
        // Two or more days back, or a different year, shows the date. Locale.US keeps the digits
        // ASCII.
        return new SimpleDateFormat(sameYear ? "MM-dd" : "yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
