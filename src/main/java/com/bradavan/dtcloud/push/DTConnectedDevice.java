/*
 * Plain holder for a device found by provisioning, search or binding: mac, data id, device id,
 * module IP and type, all kept as strings. Every field is null until its setter is called.
 */
package com.bradavan.dtcloud.push;

/**
 * 配网、搜索或绑定得到的设备
 */
public class DTConnectedDevice {
    private String mac;
    private String dataId;
    private String deviceId;
    private String moduleIp;
    private String type;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModuleIp() {
        return moduleIp;
    }

    public void setModuleIp(String moduleIp) {
        this.moduleIp = moduleIp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
