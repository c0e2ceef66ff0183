/*
 * A singleton provisioning manager that sends Wi-Fi credentials through the EasyLink library and
 * then listens for the device over UDP. configure must run first: it stores the user id and builds
 * the EasyLinkParams and the EasyLink instance. enableSearch starts EasyLink and a 45-second
 * timer. When EasyLink reports success code 4000, a UdpBroadcaster is started with this instance
 * as its callback, and each device it finds goes to the listener's shouldConnect. A true answer,
 * or the timer running out (which first calls onTimeout), leads to disableSearch, which stops
 * everything and clears easyLink, so configure is needed again before the next enableSearch can
 * transmit.
 */
package com.bradavan.dtcloud.connect.easylink;

import android.content.Context;
import android.util.Log;

import com.bradavan.dtcloud.connect.LinkManager;
import com.bradavan.dtcloud.connect.UdpBroadcaster;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;

import io.fogcloud.easylink.api.EasyLink;
import io.fogcloud.easylink.helper.EasyLinkCallBack;
import io.fogcloud.easylink.helper.EasyLinkParams;

public class EasyLinkManager extends LinkManager {

    private static EasyLinkManager instance = null;

    /**
     * The timer checks every three seconds, so the timeout fires between 45 and about 48 seconds
     * after enableSearch.
     */
    private final long timeoutMillis = 45000;

    private final int runSecond = 20000;
    private final int sleepTime = 50;
    private EasyLinkParams params;

    private volatile boolean running = false;
    private Context context = null;
    private UdpBroadcaster deviceConnector = null;
    private EasyLinkTimeoutThread timeoutThread = null;
    private String userId;
    private EasyLink easyLink = null;
    private final String logTag = EasyLinkManager.class.getSimpleName();

    private EasyLinkManager(){
    }

    /**
     * Lazily creates the one shared instance; the same object also serves as the broadcaster's
     * callback.
     */
    public static EasyLinkManager getInstance(){
        if(instance == null){
            synchronized (EasyLinkManager.class) {
                if(instance == null){
                    instance = new EasyLinkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void enableSearch() {
        super.enableSearch();
        // Stops a second EasyLink session and timer while one is active; only disableSearch clears
        // running.
        if (!running) {
            running = true;
            // Without configure, or after disableSearch has cleared easyLink, nothing is
            // transmitted. running is still set and the timer still starts, so the cycle then ends
            // by timeout.
            if(easyLink != null){
                easyLink.startEasyLink(params, new EasyLinkCallBack() {

                    @Override
                    public void onFailure(int code, String message) {
                        Log.e(logTag, "startEasyLink: onFailure " + code + message);
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        Log.e(logTag, "startEasyLink: onSuccess " + code + message);
                        // Only code 4000 starts the UDP broadcaster; other success codes are just
                        // logged.
                        if (code == 4000) {
                            Log.e(logTag, "startEasyLink: DeviceConnectBroadcast");
                            // If 4000 arrives twice in one cycle, the existing broadcaster is
                            // reused; its second start finds its threads already running, and the
                            // error is caught and printed inside start.
                            if (deviceConnector == null) {
                                deviceConnector = new UdpBroadcaster(userId);
                                // instance is this object, so devices the broadcaster finds arrive
                                // at onDeviceFound below.
                                deviceConnector.setCallback(instance);
                            }
                            deviceConnector.start();
                        }
                    }
                });
            }
            Log.e(logTag, "startEasyLink: start");
            timeoutThread = new EasyLinkTimeoutThread();
            timeoutThread.start();
        }
    }

    @Override
    public void configure(Context ctx, String ssid, String password, String user) {
        context = ctx;
        userId = user;
        params = new EasyLinkParams();
        params.ssid = ssid;
        params.password = password;
        params.runSecond = runSecond;
        params.sleeptime = sleepTime;
        easyLink = new EasyLink(context);
    }

    @Override
    public void onDeviceFound(DeviceBasicInfo deviceBasicInfo) {
        // Devices that arrive after disableSearch has cleared running are ignored.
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
    public synchronized void disableSearch() {
        super.disableSearch();
        running = false;
        if (easyLink != null) {
            easyLink.stopEasyLink(new EasyLinkCallBack() {

                @Override
                public void onFailure(int code, String message) {
                    Log.e(logTag, "stopEasyLink: onFailure " + code + message);
                }

                @Override
                public void onSuccess(int code, String message) {
                    Log.e(logTag, "stopEasyLink: onSuccess " + code + message);
                }
            });
        }
        // Cleared right after the stop request; only configure creates a new EasyLink.
        easyLink = null;
        if (deviceConnector != null) {
            deviceConnector.stop();
        }
        deviceConnector = null;
        if (timeoutThread != null) {
            // The timer sees this on its next three-second wake-up and exits without calling
            // onTimeout.
            timeoutThread.stopped = true;
        }
        timeoutThread = null;
    }

    class EasyLinkTimeoutThread extends Thread {
        public volatile boolean stopped = false;

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            long totalTime = 0;
            while (totalTime < timeoutMillis) {
                try {
                    if(stopped){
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

            // An interrupted sleep also reaches this point and is handled as a timeout.
            if (!stopped) {
                Log.e(logTag, "easylink connect time out");
                if (running) {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    disableSearch();
                }
            }
        }
    }
}
