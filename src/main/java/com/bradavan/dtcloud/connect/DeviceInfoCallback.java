package com.bradavan.dtcloud.connect;

import com.bradavan.dtcloud.device2.DeviceBasicInfo;

/**
 * 设备信息回调接口.
 *
 */
public interface DeviceInfoCallback {

    /**
     * 当收到设备信息时被调用.
     * @param deviceBasicInfo 设备信息
     */
    void onDeviceFound(DeviceBasicInfo deviceBasicInfo);
	
}
