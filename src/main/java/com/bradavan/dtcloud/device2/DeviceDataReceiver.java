/*
 * Single entry point that turns raw device bytes from TCP, UDP and MQTT into packets and routes
 * them. It is a lazily created singleton whose constructor installs KeyDataFilter, then
 * DeviceDataFilter. Ordinary packets are offered to both in that order, and each filter decides by
 * mode, kind or protocol type whether to act. MQTT kind 3 and UDP protocol type 12 skip the
 * filters: the first is parsed as DeviceResult text for DeviceStateManager, and the second becomes
 * a firmware upgrade result. Each data entry point catches Throwable and prints it, so a bad
 * packet never reaches the caller.
 */
package com.bradavan.dtcloud.device2;

import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.filter.DataFilter;
import com.bradavan.dtcloud.device.filter.DeviceDataFilter;
import com.bradavan.dtcloud.device.filter.KeyDataFilter;
import com.bradavan.dtcloud.device.packet.BasicPacket;
import com.bradavan.dtcloud.device.packet.ExtendedPacket;
import com.bradavan.dtcloud.device.packet.UdpReceivePacket;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceDataReceiver {
    /**
     * Copy-on-write, so notifyFirmwareResult iterates a snapshot, and callbacks added or removed
     * meanwhile, even from inside a callback, do not disturb the loop.
     */
    private CopyOnWriteArrayList<DTIFirmwareUpgradeCallback> callbacks;
    private ArrayList<DataFilter> filters;
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile DeviceDataReceiver instance;

    private DeviceDataReceiver() {
        callbacks = new CopyOnWriteArrayList<>();
        filters = new ArrayList<>();
        filters.add(new KeyDataFilter());
        filters.add(new DeviceDataFilter());
    }

    public static DeviceDataReceiver getInstance() {
        if (instance == null) {
            synchronized (DeviceDataReceiver.class) {
                // Checked again under the lock so that two threads passing the first check do not
                // both construct an instance.
                if (instance == null) {
                    instance = new DeviceDataReceiver();
                }
            }
        }
        return instance;
    }

    public void reportDevice(DeviceBasicInfo device) {
        if (device != null) {
            try {
                DeviceStateManager.getInstance().markOnline(device.getMac(), device.getModuleIp());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyFirmwareResult(DTFirmwareUpgradeResult firmwareUpgradeResult) {
        // 升级结果回调
        for (DTIFirmwareUpgradeCallback callback : callbacks) {
            try {
                callback.onFirmwareData(firmwareUpgradeResult);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void addCallback(DTIFirmwareUpgradeCallback callback) {
        // A callback already present by equals is not added again, and so receives each result
        // once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void onMqttData(String topic, byte[] data, LogTracker logTrackingObject) {
        try {
            ExtendedPacket receivePacket = new ExtendedPacket(data);
            receivePacket.parse();
            if (receivePacket.kind == 3) {
                // The whole original frame, not the parsed packet's payload, is read as
                // platform-charset text.
                DeviceResult deviceResult = DeviceResult.parse(new String(data));
                DeviceStateManager.getInstance().handleReceivedData(deviceResult);
            } else {
                for (DataFilter filter : filters) {
                    filter.onMqttPacket(topic, logTrackingObject, receivePacket);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onUdpData(byte[] data, LogTracker logTrackingObject) {
        try {
            UdpReceivePacket receivePacket = new UdpReceivePacket(data, logTrackingObject);
            receivePacket.parse();

            // 固件升级结果
            if (receivePacket.protocolType == 12) {
                try {
                    DeviceBasicInfo device = receivePacket.parseDeviceInfo(receivePacket.body);
                    if (device != null) {
                        // The body is decoded as UTF-8 only for the log line; the result itself is
                        // built from the parsed device info.
                        String json = new String(receivePacket.body, "utf-8");
                        Logger.debugLog("onFirmwareData", "Firmware Data: " + json);
                        DTFirmwareUpgradeResult firmwareUpgradeResult = DTFirmwareUpgradeResult.instance(device);

                        // 升级结果回调
                        notifyFirmwareResult(firmwareUpgradeResult);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                for (DataFilter filter : filters) {
                    filter.onUdpPacket(logTrackingObject, receivePacket);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reportDeviceUpdate(DeviceBasicInfo deviceInfo) {
        if (deviceInfo != null) {
            try {
                DeviceStateManager.getInstance().markOnline(deviceInfo.getMac(), deviceInfo.getModuleIp());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void removeCallback(DTIFirmwareUpgradeCallback callback) {
        callbacks.remove(callback);
    }

    public void onTcpData(byte[] data, LogTracker logTrackingObject) {
        try {
            BasicPacket receivePacket = new BasicPacket(data);
            receivePacket.parse();
            for (DataFilter filter : filters) {
                filter.onTcpPacket(logTrackingObject, receivePacket);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the filters and firmware handling entirely: the packet body is read as device info,
     * and the device is marked online with its module IP.
     */
    public void onUdpDeviceReport(byte[] data, LogTracker logTrackingObject) {
        try {
            UdpReceivePacket receivePacket = new UdpReceivePacket(data, logTrackingObject);
            receivePacket.parse();
            DeviceBasicInfo deviceBasicInfo = receivePacket.parseDeviceInfo(receivePacket.body);
            if (deviceBasicInfo != null) {
                DeviceStateManager.getInstance().markOnline(deviceBasicInfo.getMac(), deviceBasicInfo.getModuleIp());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
