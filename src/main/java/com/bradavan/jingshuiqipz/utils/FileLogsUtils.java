/*
 * Queues timestamped log lines from any thread and appends them to a log file on one background
 * thread. putLog formats a line and adds it to an unbounded blocking queue. The writer thread is
 * started when the lazily created singleton is built; it takes lines one at a time, writes each
 * with a CRLF ending and flushes. If the writer stops on an I/O error or an interrupt, it clears
 * the singleton so the next getInstance call builds a fresh instance with a new thread.
 */
package com.bradavan.jingshuiqipz.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.LinkedBlockingQueue;

public class FileLogsUtils {
    private static final String LOG_FILE_NAME = "debug.log";
    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check in getInstance also
     * sees a fully constructed instance.
     */
    private static volatile FileLogsUtils mInstance;

    /**
     * Field initializers run before this body, so the queue and the thread already exist when the
     * thread is started.
     */
    private FileLogsUtils() {
        mWriterThread.start();
    }

    public static FileLogsUtils getInstance() {
        if (mInstance == null) {
            synchronized (FileLogsUtils.class) {
                if (mInstance == null) {
                    mInstance = new FileLogsUtils();
                }
            }
        }
        return mInstance;
    }

    private LinkedBlockingQueue<String> mLogQueue = new LinkedBlockingQueue<String>();
    private LogWriterThread mWriterThread = new LogWriterThread();

    public void putLog(String tag, String msg) {
        try {
            String log = "----------"+DateUtil.getDataTimeString()+"----------"+tag + "----------" + msg;
            // On this unbounded queue add does not block, so callers never wait on file I/O.
            mLogQueue.add(log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private class LogWriterThread extends Thread {

        @Override
        public void run() {
            try {
                File file = FileUtil.createFileDir(FileUtil.LOG_PATH);
                String logFilePath = file.getAbsolutePath() + File.separator
                        + LOG_FILE_NAME;
                File logFile = new File(logFilePath);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Opened in append mode, so lines from earlier runs stay in the file.
                FileWriter fw = new FileWriter(logFile, true);
                PrintWriter pw = new PrintWriter(fw);
                String log;
                while (true) {
                    log = mLogQueue.take();// 队列没有值时一直会阻塞
                    pw.print(log);
                    pw.print("\r\n");// 换行
                    // Flushing after every line sends each entry to the file at once instead of
                    // leaving it in the writer's buffer.
                    pw.flush();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception ends the loop; clearing the singleton lets
            // getInstance create a new instance and thread.
            mInstance = null;
        }

    }
}
