/*
 * Stand-in for HF (Hi-Flying) SmartLink's ModuleInfo: the Wi-Fi module that answered the provisioning.
 */
package com.example.smartlinklib;

public class ModuleInfo {
    public final String mac;
    public final String ip;

    public ModuleInfo(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }
}
