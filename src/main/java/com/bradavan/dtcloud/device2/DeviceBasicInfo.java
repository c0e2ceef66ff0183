/*
 * Mutable holder for one device's type, module IP, mac, state, command user and firmware result,
 * filled through setters; DeviceDataReceiver and KeyDataFilter pass its mac and module IP to
 * DeviceStateManager.markOnline.
 */
package com.bradavan.dtcloud.device2;

import com.bradavan.dtcloud.util.StringUtils;

public class DeviceBasicInfo {
    private String type;
    private String moduleIp;
    private String mac;
    private int state = 0;
    private String cmdUser;
    private int firmwareResult = 0;

    public String getType() {
        return type;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Normalizes the alias plug1 to 1, so setType("plug1") makes getType() return "1"; null and
     * every other value are stored unchanged.
     */
    public void setType(String type) {
        // plug1 映射为 "1"
        if (!StringUtils.isEmpty(type) && type.equals("plug1")) {
            type = "1";
        }
        this.type = type;
    }

    public String getModuleIp() {
        return moduleIp;
    }

    public void setFirmwareResult(int firmwareResult) {
        this.firmwareResult = firmwareResult;
    }

    public void setModuleIp(String moduleIp) {
        this.moduleIp = moduleIp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getFirmwareResult() {
        return firmwareResult;
    }

    public void setCmdUser(String cmdUser) {
        this.cmdUser = cmdUser;
    }
}
