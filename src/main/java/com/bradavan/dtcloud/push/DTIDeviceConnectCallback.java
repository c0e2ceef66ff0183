/*
 * Gets the device on success, or an error code and message on failure.
 */
package com.bradavan.dtcloud.push;

/**
 * 配网/绑定/搜索结果回调
 */
public interface DTIDeviceConnectCallback {
    void onSuccess(DTConnectedDevice device);

    void onFail(int errorCode, String errorMsg);
}
