/*
 * Crash handler that appends each uncaught exception with time and thread name to crash.log, then
 * forwards it to the handler that was the default when the instance was created.
 */
package com.bradavan.jingshuiqipz.misc;

import android.util.Log;

import com.bradavan.jingshuiqipz.utils.DateUtil;
import com.bradavan.jingshuiqipz.utils.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Writes a crash's stack trace to the log folder, then lets the system's handler end the app. */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static AppUncaughtExceptionHandler instance;
    private final Thread.UncaughtExceptionHandler systemHandler;

    private AppUncaughtExceptionHandler(Thread.UncaughtExceptionHandler systemHandler) {
        this.systemHandler = systemHandler;
    }

    public static synchronized AppUncaughtExceptionHandler getInstance() {
        if (instance == null) {
            // Captures whichever handler is the default at the first call, so this instance must
            // be installed afterwards for the chain to end at that earlier handler.
            instance = new AppUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Opens in append mode, so crashes pile up in one file; try-with-resources closes it.
        try (PrintWriter pw = new PrintWriter(new FileWriter(
                new File(FileUtil.createFileDir(FileUtil.LOG_PATH), "crash.log"), true))) {
            pw.println("---------- " + DateUtil.getDataTimeString() + " " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            Log.e("AppUncaughtException", "cannot write crash log", e);
        }
        // Handing on lets the earlier handler deal with the crash as usual.
        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, ex);
        }
    }
}
