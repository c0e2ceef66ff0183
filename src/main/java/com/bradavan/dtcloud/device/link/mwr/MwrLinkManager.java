package com.bradavan.dtcloud.device.link.mwr;

import android.content.Context;

import com.bradavan.dtcloud.connect.LinkManager;
import com.bradavan.dtcloud.connect.UdpBroadcaster;
import com.bradavan.dtcloud.connect.esptouch.EsptouchTask;
import com.bradavan.dtcloud.connect.esptouch.EsptouchTaskWrapper;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 模块4配网: hands the SSID and password to the device as the other modules do (the EspTouch core's hand-off),
 * then broadcasts cmd$2 until the device answers; 45 s in all.
 */
public class MwrLinkManager extends LinkManager {
    /**
     * Single shared instance: configure() and enableSearch() act on this object for every caller.
     */
    private static final MwrLinkManager instance = new MwrLinkManager();

    private final long timeoutMillis = 45000;
    private Context context;
    private String ssid;
    private String password;
    private String userId;
    private volatile boolean running = false;
    private EsptouchTask task;
    private UdpBroadcaster deviceConnector;
    private Timer timer;

    public static MwrLinkManager getInstance() {
        return instance;
    }

    @Override
    public void configure(Context context, String ssid, String password, String user) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.userId = user;
    }

    @Override
    public synchronized void enableSearch() {
        super.enableSearch();
        running = true;
        // Captured so the timer and the worker thread can tell whether they still belong to the
        // current search. After disableSearch() or a new enableSearch(), task no longer equals
        // handOff.
        final EsptouchTask handOff = task = new EsptouchTaskWrapper(ssid, null, password, false, context);
        // Daemon timer. It calls timeout() 45 s after the start unless disableSearch() cancels it
        // first.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeout(handOff);
            }
        }, timeoutMillis);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed hand-off ends the search exactly like the 45 s timeout.
                if (!handOff.getResults(1).get(0).isSuccess()) {
                    timeout(handOff);
                    return;
                }
                // Re-checked under the lock because the search may have been stopped or restarted
                // while the hand-off ran. Only the current search starts a broadcaster.
                synchronized (MwrLinkManager.this) {
                    if (running && task == handOff) {
                        deviceConnector = new UdpBroadcaster(userId);
                        deviceConnector.setCallback(MwrLinkManager.this);
                        deviceConnector.start();
                    }
                }
            }
        }).start();
    }

    /**
     * The task identity check keeps a stale timer or old hand-off from stopping a newer search.
     * The listener is told before resources are torn down.
     */
    private synchronized void timeout(EsptouchTask handOff) {
        if (running && task == handOff) {
            if (listener != null) {
                listener.onTimeout();
            }
            disableSearch();
        }
    }

    @Override
    public void onDeviceFound(DeviceBasicInfo deviceBasicInfo) {
        // The search stops only once the listener accepts the device.
        if (running && listener != null && listener.shouldConnect(deviceBasicInfo)) {
            disableSearch();
        }
    }

    @Override
    public synchronized void disableSearch() {
        super.disableSearch();
        running = false;
        if (task != null) {
            task.stop();
            task = null;
        }
        if (deviceConnector != null) {
            deviceConnector.stop();
            deviceConnector = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
