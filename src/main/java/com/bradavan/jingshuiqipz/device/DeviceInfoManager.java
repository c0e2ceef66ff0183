/*
 * onMessageReceive drops messages without a mac or type, lowercases the type, stores the body as
 * hex under that type and then notifies the listeners, so a screen opened later can read the last
 * values through getLastDeviceData. The state callbacks do nothing.
 */
package com.bradavan.jingshuiqipz.device;

import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.jingshuiqipz.utils.BinaryUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's receiver of the SDK's device messages and states (registered in WelcomeActivity):
 * keeps the DeviceInfo the device list puts per mac and the last data of each device, and hands every message to the screens.
 */
public class DeviceInfoManager implements DTIDeviceMessageCallback, DTIDeviceStateCallback {

    public interface OnMessageListener {
        void onMessage(String mac, String msgType, byte[] msgBody);
    }

    /**
     * Created during class initialization, so one instance exists with no locking.
     */
    private static final DeviceInfoManager instance = new DeviceInfoManager();

    private final Map<String, DeviceInfo> deviceInfos = new ConcurrentHashMap<>();
    /** per mac: {msgType: last body as hex} */
    private final Map<String, JSONObject> lastData = new ConcurrentHashMap<>();
    private final List<OnMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo(String mac) {
        return deviceInfos.get(mac);
    }

    public void putDeviceInfo(String mac, DeviceInfo info) {
        deviceInfos.put(mac, info);
    }

    public JSONObject getLastDeviceData(String mac) {
        return mac == null ? null : lastData.get(mac);
    }

    public void addMessageListener(OnMessageListener listener) {
        // A listener already registered is skipped, so each one gets a message once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(OnMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onMessageReceive(String mac, String msgType, byte[] msgBody) {
        if (mac == null || msgType == null) {
            return;
        }
        // Lowercased, so "A1" and "a1" share one entry and listeners always see lowercase.
        msgType = msgType.toLowerCase();
        // A null body becomes an empty array, so neither storage nor listeners get null.
        byte[] body = msgBody == null ? new byte[0] : msgBody;
        JSONObject data = lastData.get(mac);
        if (data == null) {
            data = new JSONObject();
            lastData.put(mac, data);
        }
        try {
            // A newer message of the same type overwrites the older one.
            data.put(msgType, BinaryUtils.bytesToHexString(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The copy-on-write list lets a listener remove itself during dispatch.
        for (OnMessageListener listener : listeners) {
            listener.onMessage(mac, msgType, body);
        }
    }

    @Override
    public void onDeviceOnlineNotice(DTDeviceState state) {
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState state) {
    }
}
