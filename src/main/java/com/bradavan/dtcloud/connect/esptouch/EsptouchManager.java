/*
 * A singleton provisioning manager built on an EsptouchTask. configure stores the network
 * credentials and the user id. enableSearch starts an EsptouchTaskWrapper for the current BSSID
 * and a background thread that waits for one result. Each result reported to esptouchListener
 * starts a UdpBroadcaster with this manager as its callback, and the first result also starts a
 * 45-second timer. Found devices go to the listener's shouldConnect, and a true answer ends the
 * cycle through disableSearch. The cycle also ends with onTimeout and disableSearch when the timer
 * runs out, or when the task's first result is neither cancelled nor successful.
 */
package com.bradavan.dtcloud.connect.esptouch;

import android.content.Context;

import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.NetworkUtils;
import com.bradavan.dtcloud.connect.LinkManager;
import com.bradavan.dtcloud.connect.UdpBroadcaster;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;

import java.util.List;

public class EsptouchManager extends LinkManager {

    private final String logTag = EsptouchManager.class.getSimpleName();
    private static EsptouchManager instance = null;

    private final long timeoutMillis = 45000;

    private EsptouchTask task;
    private UdpBroadcaster deviceConnector = null;
    private volatile boolean running = false;
    private Context context;
    private String ssid;
    private String password;
    private EsptouchTimeoutThread timeoutThread = null;
    private String userId;

    private EsptouchManager(){
    }

    public static EsptouchManager getInstance(){
        if(instance == null){
            synchronized (EsptouchManager.class) {
                if(instance == null){
                    instance = new EsptouchManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void enableSearch() {
        super.enableSearch();
        // There is no guard against repeated calls: each call creates a fresh task and waiting
        // thread, and task holds only the newest one, which is the one disableSearch stops.
        running = true;
        // Needs configure to have run first, because context, ssid and password come from it.
        String bssid = NetworkUtils.getBssid(context);
        task = new EsptouchTaskWrapper(ssid, bssid, password, false, context);
        task.setListener(esptouchListener);
        // Captured in a final local because disableSearch may set task to null while this thread
        // is still waiting.
        final EsptouchTask esptouchTask = task;
        Thread esptouchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this thread until the task returns; with a count of 1, the first entry
                // decides the outcome.
                List<EsptouchResult> resultList = esptouchTask.getResults(1);
                EsptouchResult firstResult = resultList.get(0);
                // Cancelled and successful results do not end the cycle here; after a success, the
                // broadcaster's UDP replies or the timer end it.
                if (!firstResult.isCancelled() && !firstResult.isSuccess() && running) {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    disableSearch();
                }
            }
        });
        esptouchThread.start();
    }

    @Override
    public void configure(Context ctx, String ssid, String password, String user) {
        this.context = ctx;
        this.ssid = ssid;
        this.password = password;
        this.userId = user;
    }

    @Override
    public void onDeviceFound(DeviceBasicInfo deviceBasicInfo) {
        // Ignored once disableSearch has cleared running.
        if(running){
            boolean connectFlag = false;
            if (listener != null) {
                connectFlag = listener.shouldConnect(deviceBasicInfo);
            }
            if (connectFlag) {
                disableSearch();
            }
        }
    }

    @Override
    public void disableSearch() {
        super.disableSearch();
        running = false;
        if(task != null){
            task.stop();
            task = null;
        }
        if (deviceConnector != null) {
            deviceConnector.stop();
            deviceConnector = null;
        }
        if (timeoutThread != null) {
            // The timer exits on its next three-second wake-up without reporting a timeout.
            timeoutThread.stopped = true;
            timeoutThread = null;
        }
    }

    class EsptouchTimeoutThread extends Thread {
        public volatile boolean stopped = false;

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            long totalTime = 0;
            while (totalTime < timeoutMillis) {
                try {
                    if (stopped){
                        return;
                    } else {
                        Thread.sleep(3000);
                        totalTime = System.currentTimeMillis() - startTime;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // An interrupted sleep also reaches this point and counts as a timeout.
            if (!stopped) {
                Logger.debugLog(logTag, "connect time out");
                if (running) {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    disableSearch();
                }
            }
        }
    }

    private EsptouchListener esptouchListener = new EsptouchListener() {
        @Override
        public void onResult(EsptouchResult result) {
            // Created on the first result and reused for later results in the same cycle;
            // disableSearch clears it together with the timer.
            if (deviceConnector == null) {
                deviceConnector = new UdpBroadcaster(userId);
                deviceConnector.setCallback(EsptouchManager.this);
            }
            deviceConnector.start();
            if (timeoutThread == null) {
                timeoutThread = new EsptouchTimeoutThread();
                timeoutThread.start();
            }
        }
    };

}
