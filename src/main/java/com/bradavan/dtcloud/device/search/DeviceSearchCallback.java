/*
 * DeviceSearcher's receive thread calls it once for each reply datagram it parses.
 */
package com.bradavan.dtcloud.device.search;

import com.bradavan.dtcloud.device2.DeviceBasicInfo;

public interface DeviceSearchCallback {

    /**
     * 在搜索的设备中，其中某一个设备被找到后的回调方法
     */
    void onDeviceFound(DeviceBasicInfo deviceInfo);

}
