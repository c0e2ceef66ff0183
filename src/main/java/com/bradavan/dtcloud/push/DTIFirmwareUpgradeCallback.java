/*
 * Receives firmware upgrade data as one DTFirmwareUpgradeResult per call.
 */
package com.bradavan.dtcloud.push;

/**
 * 固件升级结果回调
 */
public interface DTIFirmwareUpgradeCallback {
    void onFirmwareData(DTFirmwareUpgradeResult result);
}
