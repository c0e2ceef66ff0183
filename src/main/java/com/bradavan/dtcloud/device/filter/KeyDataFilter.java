/*
 * Handles the text key/value messages and UDP device announcements that DeviceDataReceiver offers
 * to every filter. TCP packets with mode 1 and MQTT packets with kind 1 are parsed as key/value
 * text. When a k1 value is present, the raw payload is dispatched under that k1 with type k_type
 * and a transport label. UDP packets with protocol type 9 carry device info that marks the device
 * online, and parse failures are printed and the message dropped.
 */
package com.bradavan.dtcloud.device.filter;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;
import com.bradavan.dtcloud.device2.KeyValueData;
import com.bradavan.dtcloud.device.packet.BasicPacket;
import com.bradavan.dtcloud.device.packet.ExtendedPacket;
import com.bradavan.dtcloud.device.packet.UdpReceivePacket;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.StringUtils;

public class KeyDataFilter extends DataFilter {
    private String tag = KeyDataFilter.class.getSimpleName();

    @Override
    public void onTcpPacket(LogTracker logObject, BasicPacket receivePacket) {
        if (receivePacket.mode == 1) {
            // key and value
            KeyValueData keyValueData = null;
            try {
                // A malformed item throws inside KeyValueData.parse; for example k1$AB&k2 fails on
                // k2, which has no value part. The catch leaves keyValueData null, so nothing is
                // dispatched.
                keyValueData = KeyValueData.parse(new String(receivePacket.data));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // k1 serves as the device id, while the whole undecoded payload, not only k1, is sent
            // as the message body.
            if (keyValueData != null && !StringUtils.isEmpty(keyValueData.getK1())) {
                // 分发消息
                DeviceNoticeManager.dispatchMessage(keyValueData.getK1(), "k_type", receivePacket.data, "tcp");
            }
        }
    }

    @Override
    public void onUdpPacket(LogTracker logObject, UdpReceivePacket receivePacket) {
        if (receivePacket.protocolType == 9) {
            DeviceBasicInfo device = null;
            try {
                device = receivePacket.parseDeviceInfo(receivePacket.body);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Only a device that parsed successfully updates online state.
            if (device != null) {
                // 更新设备在线状态
                DeviceStateManager.getInstance().markOnline(device.getMac(), device.getModuleIp());
                DeviceStateManager.getInstance().markOnline(device.getMac(), null);
            }
        }
    }

    @Override
    public void onMqttPacket(String topic, LogTracker logObject, ExtendedPacket receivePacket) {
        if (receivePacket.kind == 1) {
            // key and value
            KeyValueData keyValueData = null;
            try {
                keyValueData = KeyValueData.parse(new String(receivePacket.data));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (keyValueData != null && !StringUtils.isEmpty(keyValueData.getK1())) {
                // 分发消息
                DeviceNoticeManager.dispatchMessage(keyValueData.getK1(), "k_type", receivePacket.data, "mqtt");
            }
        }
    }
}
