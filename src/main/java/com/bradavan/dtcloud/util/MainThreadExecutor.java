package com.bradavan.dtcloud.util;

import android.os.Handler;
import android.os.Looper;

/**
 * <pre>
 *     desc   : 在主线程执行任务
 * </pre>
 */
public class MainThreadExecutor {
    /**
     * Bound to the main looper, so runnables always run on the UI thread in the order they were
     * posted, never inline.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        mainHandler.post(r);
    }
}
