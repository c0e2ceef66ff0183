/*
 * Abstract handler contract for device packets arriving over TCP, UDP or MQTT, each passed with a
 * log tracker; subclasses decide how to process each transport.
 */
package com.bradavan.dtcloud.device.filter;

import com.bradavan.dtcloud.device.packet.BasicPacket;
import com.bradavan.dtcloud.device.packet.ExtendedPacket;
import com.bradavan.dtcloud.device.packet.UdpReceivePacket;
import com.bradavan.dtcloud.util.LogTracker;

public abstract class DataFilter {
    public abstract void onTcpPacket(LogTracker logObject, BasicPacket receivePacket);

    public abstract void onUdpPacket(LogTracker logObject, UdpReceivePacket receivePacket);

    /**
     * Unlike the TCP and UDP callbacks, the MQTT one also receives the topic the packet arrived
     * on.
     */
    public abstract void onMqttPacket(String topic, LogTracker logObject, ExtendedPacket receivePacket);
}
