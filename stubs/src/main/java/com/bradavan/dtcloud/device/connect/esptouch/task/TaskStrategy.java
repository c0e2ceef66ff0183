/* Stand-in for Espressif's EspTouch task parameters (IEsptouchTaskParameter): only the wait the core uses. */
package com.bradavan.dtcloud.device.connect.esptouch.task;

public interface TaskStrategy {
    int getWaitUdpTotalMillisecond();
}
