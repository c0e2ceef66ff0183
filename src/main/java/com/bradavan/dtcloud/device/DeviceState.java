/*
 * Holds one device's near (local) and remote presence flags, its last IP, and the time it was last
 * seen nearby. A device counts as online when either flag equals 1. Both setters compare the
 * online value before and after the change while holding the object's lock, and report only
 * transitions to DeviceStateManager, so setting the same value again fires nothing. Setting near
 * to 1 also stamps the time that DeviceStateManager's check thread uses to expire near presence.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.util.Logger;

public class DeviceState {
    private String mac;
    private int remoteState;
    private int nearState;
    private String ip;
    private long nearStateTime;

    public DeviceState() {
        // -1 counts as off in every check, so the first setRemoteState(1) or setNearState(1) fires
        // an online notice.
        remoteState = -1;
        nearState = -1;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isOnline() {
        return (nearState == 1 || remoteState == 1) ? true : false;
    }

    public boolean isRemoteOn() {
        return (remoteState == 1) ? true : false;
    }

    public boolean isNear() {
        return (nearState == 1) ? true : false;
    }

    public void setRemoteState(int remoteState) {
        Logger.debugLog("DeviceState", "setRemoteState mac:" + mac + ", remoteState:" + remoteState);

        synchronized (this) {
            // check status before change
            boolean oldIsOnline = (nearState == 1 || this.remoteState == 1) ? true : false;

            this.remoteState = remoteState;

            // check status after change
            boolean newIsOnline = (nearState == 1 || this.remoteState == 1) ? true : false;

            // Example: with near 1 and remote 1, setRemoteState(0) keeps online true and fires
            // nothing. A later setNearState(0) then fires the offline notice.
            if (oldIsOnline == false && newIsOnline == true) {              // fire a turn-on event
                DeviceStateManager.getInstance().notifyOnline(this);
            } else if (oldIsOnline == true && newIsOnline == false) {       // fire a turn-off event
                DeviceStateManager.getInstance().notifyOffline(this);
            }
        }
    }

    public void setNearState(int nearState) {
        Logger.debugLog("DeviceState", "setNearState mac:" + mac + ", nearState:" + nearState);

        synchronized (this) {
            // check status before change
            boolean oldIsOnline = (this.nearState == 1 || remoteState == 1) ? true : false;

            this.nearState = nearState;

            if (nearState == 1) {
                // The timestamp is refreshed on every near=1 update, including repeats that fire
                // no event. A device that keeps announcing itself therefore stays near.
                setNearStateTime(System.currentTimeMillis());
            }

            // check status after change
            boolean newIsOnline = (this.nearState == 1 || remoteState == 1) ? true : false;

            if (oldIsOnline == false && newIsOnline == true) {              // fire a turn-on event
                DeviceStateManager.getInstance().notifyOnline(this);
            } else if (oldIsOnline == true && newIsOnline == false) {       // fire a turn-off event
                DeviceStateManager.getInstance().notifyOffline(this);
            }
        }
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setNearStateTime(long nearStateOnLastTime) {
        this.nearStateTime = nearStateOnLastTime;
    }

    public long getNearStateTime() {
        return nearStateTime;
    }
}
