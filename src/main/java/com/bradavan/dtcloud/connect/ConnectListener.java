/*
 * Lets a caller accept a found device or hear that the search timed out.
 */
package com.bradavan.dtcloud.connect;

import com.bradavan.dtcloud.device2.DeviceBasicInfo;

public interface ConnectListener {

    boolean shouldConnect(DeviceBasicInfo deviceBasicInfo);

    void onTimeout();
}
