package com.bradavan.dtcloud.connect;

import com.bradavan.dtcloud.device2.DeviceInfo2;

public interface ConnectListener {

    boolean shouldConnect(DeviceInfo2 deviceBasicInfo);

    void onTimeout();
}
