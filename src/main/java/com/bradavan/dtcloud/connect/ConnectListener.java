package com.bradavan.dtcloud.connect;

import com.bradavan.dtcloud.device2.DeviceInfo;

public interface ConnectListener {

    boolean shouldConnect(DeviceInfo deviceBasicInfo);

    void onTimeout();
}
