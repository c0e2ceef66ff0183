package com.bradavan.dtcloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <pre>
 *     desc   : 时间格式化
 * </pre>
 */
public class TimeStamps {
    private static final ThreadLocal<SimpleDateFormat> threadLocalFormat = new ThreadLocal();
    private static final Object lock = new Object();
    /**
     * SimpleDateFormat is not thread-safe, so this single shared instance is only used under lock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS");

    public static String currentTimestamp() {
        synchronized (lock) {
            return dateFormat.format(new Date());
        }
    }
}
