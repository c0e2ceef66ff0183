/* Stand-in for Espressif's EsptouchTaskParameter: its default total wait for a device's answer. */
package com.bradavan.dtcloud.device.connect.esptouch.task;

public class DefaultTaskStrategy implements TaskStrategy {
    @Override
    public int getWaitUdpTotalMillisecond() {
        return 60000;
    }
}
