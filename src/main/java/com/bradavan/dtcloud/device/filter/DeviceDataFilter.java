/*
 * Turns binary device frames from TCP, UDP broadcast and MQTT into ParsedPacket objects and routes
 * them onward. Each transport handler acts only on packets whose mode or kind is 2. It derives the
 * ParsedPacket protocol version from the packet's state, parses the frame, and passes the result
 * to processDeviceData with a transport label. processDeviceData is synchronized on the filter, so
 * packets from the three transports are routed one at a time. Message types 7801 and 7802 become
 * firmware upgrade results for DeviceDataReceiver's callbacks, and every other type goes to
 * DeviceNoticeManager; the UDP handler also marks the device online before routing.
 */
package com.bradavan.dtcloud.device.filter;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.device2.ParsedPacket;
import com.bradavan.dtcloud.device.packet.BasicPacket;
import com.bradavan.dtcloud.device.packet.ExtendedPacket;
import com.bradavan.dtcloud.device.packet.UdpReceivePacket;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.Logger;

import java.util.Arrays;

public class DeviceDataFilter extends DataFilter {
    private synchronized void processDeviceData(LogTracker logObject, ParsedPacket deviceInfoAndUartData, String dataSource) {
        String dataHext = ByteUtils.bytesToHex(deviceInfoAndUartData.rawData);
        Logger.debugLog("DTDevice", "receive data: " + dataHext);
        Logger.debugLog("DTDevice", "msgType:" + deviceInfoAndUartData.msgType + " msgBody:" + ByteUtils.bytesToHex(deviceInfoAndUartData.body));

        // msgType is the hex text of the two command bytes; both codes are all digits, so the
        // match holds whatever letter case bytesToHex produces.
        if (deviceInfoAndUartData.msgType.equals("7801") || deviceInfoAndUartData.msgType.equals("7802")) {
            // 升级结果反馈
            DTFirmwareUpgradeResult firmwareUpgradeResult = DTFirmwareUpgradeResult.instance(deviceInfoAndUartData.mac, deviceInfoAndUartData.msgType, deviceInfoAndUartData.body);
            // 升级结果回调
            DeviceDataReceiver.getInstance().notifyFirmwareResult(firmwareUpgradeResult);
        } else {
            // 分发消息
            DeviceNoticeManager.dispatchMessage(deviceInfoAndUartData.mac, deviceInfoAndUartData.msgType, deviceInfoAndUartData.body, dataSource);
        }
    }

    @Override
    public void onTcpPacket(LogTracker logObject, BasicPacket receivePacket) {
        if (receivePacket.mode == 2) {
            // 设备数据
            byte[] contentData = null;
            int deviceInfoVersion = 0;
            // State 101 carries the frame as hex text, so it is turned back into bytes before
            // parsing; the String is built with the platform default charset.
            if (receivePacket.state == 101) {
                deviceInfoVersion = 101;
                String hexData = new String(receivePacket.data);
                contentData = ByteUtils.hexToBytes(hexData);
            } else if (receivePacket.state == 102) {
                deviceInfoVersion = 102;
                // State 102 already carries binary, and the same array is handed on without
                // copying.
                contentData = receivePacket.data;
            }

            // The constructor without a topic is enough here because only version 104 reads the
            // topic, and this handler never selects it.
            ParsedPacket deviceInfoAndUartData = new ParsedPacket(contentData, deviceInfoVersion);
            deviceInfoAndUartData.parse();

            processDeviceData(logObject, deviceInfoAndUartData, "tcp");
        }

    }

    @Override
    public void onUdpPacket(LogTracker logObject, UdpReceivePacket receivePacket) {
        if (receivePacket.mode == 2) {
            // 设备数据
            byte[] contentData = null;
            int deviceInfoVersion = 0;
            if (receivePacket.state == 101) {
                deviceInfoVersion = 101;
                String hexData = new String(receivePacket.body);
                contentData = ByteUtils.hexToBytes(hexData);
            } else if (receivePacket.state == 102) {
                deviceInfoVersion = 102;
                contentData = receivePacket.body;
            }

            // parse() has to run before markOnline below, since mac is only filled in while
            // parsing; the device is marked online with no IP.
            ParsedPacket deviceInfoAndUartData = new ParsedPacket(contentData, deviceInfoVersion);
            deviceInfoAndUartData.parse();

            // 更新设备在线状态
            DeviceStateManager.getInstance().markOnline(deviceInfoAndUartData.mac, null);

            processDeviceData(logObject, deviceInfoAndUartData, "广播");
        }
    }

    @Override
    public void onMqttPacket(String topic, LogTracker logObject, ExtendedPacket receivePacket) {
        if (receivePacket.kind == 2) {
            // 设备数据
            byte[] contentData = null;
            int deviceInfoVersion = 0;
            if (receivePacket.state == 101) {
                deviceInfoVersion = 101;
                String hexData = new String(receivePacket.data);
                contentData = ByteUtils.hexToBytes(hexData);
            } else if (receivePacket.state == 102) {
                deviceInfoVersion = 102;
                contentData = receivePacket.data;
            } else if (receivePacket.state == 103) {
                deviceInfoVersion = 103;
                contentData = receivePacket.data;
                // 获取设备类型
                int modelType = Arrays.copyOfRange(contentData, 2, 3)[0] & 0xff;
                if (modelType != 1 && modelType != 2) {
                    return;
                }
            } else if (receivePacket.state == 104) {
                deviceInfoVersion = 104;
                contentData = receivePacket.data;
            }

            // MQTT passes its topic because version 104 takes the mac from the topic's last level.
            ParsedPacket deviceInfoAndUartData = new ParsedPacket(topic, contentData, deviceInfoVersion);
            deviceInfoAndUartData.parse();

            DeviceStateManager.getInstance().getDeviceState(deviceInfoAndUartData.mac);

            processDeviceData(logObject, deviceInfoAndUartData, "mqtt");
        }
    }
}
