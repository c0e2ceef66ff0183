package com.bradavan.dtcloud.connect.esptouch;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class EsptouchResultImpl implements EsptouchResult {

    private final boolean success;
    private final String bssid;
    private AtomicBoolean cancelled;
    private final InetAddress inetAddress;

    /**
     * Constructor of EsptouchResultImpl
     *
     * @param isSuc true represent the the Phone has been configured to the
     *              device
     * @param bssid the Bssid of the device be configured
     * @param inetAddress the address of the device
     */
    public EsptouchResultImpl(boolean isSuc, String bssid, InetAddress inetAddress) {
        this.success = isSuc;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
        this.cancelled = new AtomicBoolean(false);
    }

    /**
     * This state represent the device has been connected to the Wifi
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    /**
     * This State represent the whole esptouch task was stopped or not.
     */
    @Override
    public boolean isCancelled() {
        return this.cancelled.get();
    }

    public void setCancelled(boolean isCancelled) {
        this.cancelled.set(isCancelled);
    }
}
