/*
 * Prints a tagged debug message to the Logger console when the level is below INFO, and also
 * passes it to FileLogsUtils when file logging is on.
 */
package com.bradavan.jingshuiqipz.utils;

import com.orhanobut.logger.Logger;

public class Debugger {

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int NO_LOG = 7;

    // java中，没赋值的int型变量的默认值是0，没赋值的boolean型变量的默认值是false
    private static int mLevel = VERBOSE;
    private static boolean isWriteLogFile = true;//是否写入log文件

    public static void logD(String tag, String msg) {
        // With mLevel at VERBOSE (2), 2 < INFO (4) holds, so debug lines print; a level of INFO or
        // higher silences them.
        if (mLevel < INFO) {
            Logger.t(tag).d(msg);
        }
        // Checked separately from the level.
        if (isWriteLogFile) {
            FileLogsUtils.getInstance().putLog(tag, msg);
        }
    }
}
