package com.bradavan.jingshuiqipz.device;

/** What the app knows of one device between screens: its mac and power switch, as the device list gave them. */
public class DeviceInfo {
    private String mac;
    private int switchState;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }
}
