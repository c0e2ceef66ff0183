package com.bradavan.dtcloud.util;

import android.util.Log;

import com.bradavan.dtcloud.DtCloudManager;

/**
 * <pre>
 *     desc   : 日志封装
 * </pre>
 */
public class Logger {

    private static int level = Log.VERBOSE;
    private static boolean enabled = false;

    /**
     * Writes at debug priority, and only while DtCloudManager.isDebug() returns true.
     */
    public static void debugLog(String tag, String text) {
        if (DtCloudManager.isDebug()) {
            Log.d(tag, text);
        }
    }
}
