/*
 * Gets a DTDeviceState whenever a device goes online or offline, through separate methods.
 */
package com.bradavan.dtcloud.push;

/**
 * 设备上下线通知
 */
public interface DTIDeviceStateCallback {
    void onDeviceOnlineNotice(DTDeviceState state);

    void onDeviceOfflineNotice(DTDeviceState state);
}
