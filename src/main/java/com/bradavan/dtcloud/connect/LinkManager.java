/*
 * Serves as the base for Wi-Fi provisioning managers. Subclasses supply configure, while
 * enableSearch and disableSearch only toggle the DeviceNoticeManager connecting flag. startConnect
 * runs a separate cycle: a DeviceSearcher passes each found device to the listener while
 * connecting is set, and a true shouldConnect ends the cycle through stopConnect. A timer thread
 * wakes every two seconds and, if it has not been stopped after about 45 seconds, calls onTimeout
 * and then stopConnect. The connecting flag, searcher and timer are shared between the caller's
 * thread, the searcher callback and the timer thread.
 */
package com.bradavan.dtcloud.connect;

import android.content.Context;

import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.search.DeviceSearchCallback;
import com.bradavan.dtcloud.device.search.DeviceSearcher;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;

public abstract class LinkManager implements DeviceInfoCallback {
    /**
     * Volatile because the searcher callback and the timer thread read it while caller threads set
     * it; it gates both device handling and the timeout report.
     */
    private volatile boolean connecting = false;
    private DeviceSearcher searcher;
    private SearchTimeoutThread timeoutThread;
    public ConnectListener listener;

    public abstract void configure(Context context, String ssid, String password, String user);

    /**
     * 启动推送
     */
    public void enableSearch() {
        DeviceNoticeManager.setConnecting(true);
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    /**
     * 关闭推送
     */
    public void disableSearch() {
        DeviceNoticeManager.setConnecting(false);
    }

    public void startConnect() {
        searcher = new DeviceSearcher("100");
        searcher.setCallback(new DeviceSearchCallback() {

            @Override
            public void onDeviceFound(DeviceBasicInfo deviceBasicInfo) {
                if (connecting) {
                    boolean connectFlag = false;
                    if (listener != null) {
                        connectFlag = listener.shouldConnect(deviceBasicInfo);
                    }
                    if (connectFlag) {
                        stopConnect();
                    }
                }
            }
        });

        // Only one timer runs per cycle, so a second startConnect before stopConnect keeps the
        // first thread and its 45-second window still counts from the first start.
        if (timeoutThread == null) {
            timeoutThread = new SearchTimeoutThread();
            timeoutThread.start();
        }

        // Set before the searcher starts, so devices reported at once are not dropped by the
        // connecting check.
        connecting = true;
        searcher.start();
    }

    public void stopConnect() {
        connecting = false;
        if (searcher != null) {
            searcher.stop();
            searcher = null;
        }

        if (timeoutThread != null) {
            // The timer is not interrupted; it sees this flag only on its next two-second wake-up,
            // and then exits without reporting a timeout.
            timeoutThread.stopped = true;
            timeoutThread = null;
        }
    }

    class SearchTimeoutThread extends Thread {
        public volatile boolean stopped = false;
        public int timeoutMillis=45000;

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            long totalTime = 0;
            while (totalTime < timeoutMillis) {
                try {
                    if (stopped){
                        return;
                    } else {
                        Thread.sleep(2*1000);
                        totalTime=System.currentTimeMillis() - startTime;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                	break;
                }
            }

            // This point is reached both when the window runs out and when the sleep is
            // interrupted, so an interrupt counts as a timeout.
            if(!stopped){
                Logger.debugLog("LinkManipulator", "search time out");
	            if (connecting) {
	                if(listener != null){
	                    listener.onTimeout();
	                }
	                stopConnect();
	            }
            }
        }
    }
}
