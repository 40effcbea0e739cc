package com.chat.base.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    private static final TimeFormatter INSTANCE = new TimeFormatter();

    public static TimeFormatter getInstance() {
        return INSTANCE;
    }

    /** The current time as a file name, down to the millisecond: 20240131235959123. */
    public String formatFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    private volatile boolean today;

    /** Hour and minute of a time in millis: 09:05. Also notes whether it is today (isToday). */
    public String formatTime(long millis) {
        today = DateUtils.isToday(millis);
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** Whether the time last given to formatTime falls on today. */
    public boolean isToday() {
        return today;
    }

    /** The day of a time in millis: 2024-01-31. */
    public String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
