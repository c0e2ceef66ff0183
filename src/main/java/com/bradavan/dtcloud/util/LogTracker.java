package com.bradavan.dtcloud.util;

/**
 * <pre>
 *     desc   : 日志追踪
 * </pre>
 */
public class LogTracker {

    private String tag;
    public StringBuffer buffer;

    public LogTracker(String tag) {
        this.tag = tag;
        this.buffer = new StringBuffer();
    }

    /**
     * flush does not clear the buffer, so every call logs again all entries appended so far.
     */
    public void flush() {
        Logger.debugLog(tag, buffer.toString());
    }

    public void append(String log) {
        buffer.append("---" + TimeStamps.currentTimestamp() + "---" + log);
    }
}
