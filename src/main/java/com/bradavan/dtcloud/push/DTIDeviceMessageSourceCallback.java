/*
 * Implementers must provide both overloads: the inherited one without a source and this one with
 * it.
 */
package com.bradavan.dtcloud.push;

/**
 * 设备消息回调，带消息来源（tcp、广播、mqtt）
 */
public interface DTIDeviceMessageSourceCallback extends DTIDeviceMessageCallback {
    void onMessageReceive(String mac, String msgType, byte[] msgBody, String source);
}
