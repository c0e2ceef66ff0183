package com.bradavan.jingshuiqipz.device;

/** What the app knows of one device between screens: its power switch and whether it is online. */
public class DeviceInfo {
    private String mac;
    private int switchState;
    private boolean online;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
