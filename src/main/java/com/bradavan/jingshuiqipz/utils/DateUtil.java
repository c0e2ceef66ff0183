package com.bradavan.jingshuiqipz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getDataTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Whole days from start to current, both Unix times in seconds (a filter's life is counted in days). */
    public static long calculateTimeDiff(long current, long start) {
        return (current - start) / (24 * 3600);
    }
}
