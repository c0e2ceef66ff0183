/*
 * Singleton registry of DeviceState objects keyed by MAC. It is updated from device reports
 * (handleReceivedData, markOnline), from a server query of the user's bound devices
 * (RemoteStateFetcher), and by bulk resets that DeviceNoticeManager's network observer triggers.
 * DeviceState calls notifyOnline and notifyOffline on each online transition, and these post the
 * change to registered DTIDeviceStateCallback observers on the main thread. Creating the instance
 * starts a background thread that, every 5 seconds, keeps discovery and the broadcast server
 * running and expires near presence not refreshed for over 30 seconds.
 */
package com.bradavan.dtcloud.device;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.util.LogTracker;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.MainThreadExecutor;
import com.bradavan.dtcloud.util.StringUtils;
import com.bradavan.dtcloud.device2.DeviceResult;
import com.bradavan.dtcloud.net.request.DeviceBindingRequest;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.google.gson.Gson;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DeviceStateManager {
    private static final String TAG = DeviceStateManager.class.getSimpleName();

    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully constructed
     * manager to other threads.
     */
    private static volatile DeviceStateManager instance = null;

    private CopyOnWriteArrayList<DTIDeviceStateCallback> stateCallbacks = null;
    /**
     * Keyed by MAC. ConcurrentHashMap lets the receiver, network and check threads read and insert
     * without extra locking. Its enumerations are weakly consistent, so a bulk update may not
     * reach a device added during the loop.
     */
    private ConcurrentHashMap<String, DeviceState> deviceStates = null;
    private DeviceStateCheckThread stateCheckThread = null;

    private DeviceStateManager() {
        stateCallbacks = new CopyOnWriteArrayList<DTIDeviceStateCallback>();
        deviceStates = new ConcurrentHashMap<String, DeviceState>();

        // start state check thread
        stateCheckThread = new DeviceStateCheckThread();
        // The check thread starts with the first getInstance call and loops for the life of the
        // process.
        stateCheckThread.start();
    }

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }

        return instance;
    }

    public DeviceState getDeviceState(String mac) {
        // An empty MAC returns null without a map lookup.
        if (StringUtils.isEmpty(mac) == true) {
            return null;
        }

        DeviceState deviceState = null;

        try {
            deviceState = deviceStates.get(mac);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return deviceState;
    }

    public void handleReceivedData(DeviceResult receiveData) {

        // k1 carries the MAC and k5 the remote flag, "1" or "0". Any other k5 value leaves the
        // remote state unchanged, but a new device is still added to the map.
        String mac = receiveData.get("k1");
        String k5 = receiveData.get("k5");

        DeviceState deviceState = deviceStates.get(mac);
        boolean existFlag = true;
        if (deviceState == null) {
            deviceState = new DeviceState();
            deviceState.setMac(mac);
            existFlag = false;
        }

        // The state is set before a new device is put into the map. A first report therefore fires
        // its online notice before getDeviceState can find the device.
        if (k5.equals("1")) {
            deviceState.setRemoteState(1);
        } else if (k5.equals("0")) {
            deviceState.setRemoteState(0);
        }

        if (existFlag == false) {
            deviceStates.put(mac, deviceState);
        }
    }

    public void putDeviceState(String mac, DeviceState deviceState) {
        deviceStates.put(mac, deviceState);
    }

    /**
     * Creates the device if it is unknown, keeps the previous IP when the new one is empty, and
     * sets near to 1, which also refreshes the near timestamp.
     */
    public void markOnline(String mac, String ip) {
        if (StringUtils.isEmpty(mac) == false) {
            DeviceState deviceState = deviceStates.get(mac);
            if (deviceState == null) {
                deviceState = new DeviceState();
                deviceState.setMac(mac);
                deviceStates.put(mac, deviceState);
            }

            if (StringUtils.isEmpty(ip) == false) {
                deviceState.setIp(ip);
            }

            deviceState.setNearState(1);
        }
    }

    public void resetRemoteStates(String uid, boolean setAllRemoteStateOff) {
        // Only a true flag has an effect: every remote flag is set to 0.
        if (setAllRemoteStateOff == true) {
            DeviceStateManager.getInstance().setAllRemoteStateOff();
        }
    }

    /**
     * Known devices missing from the server's list are marked remote-off. The caller has already
     * set the listed devices, so the map values are only checked for presence here.
     */
    public void syncBoundDevices(HashMap<String,Integer> bindMacMap) {

        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            DeviceState localDeviceState = states.nextElement();
            Integer remoteStatus = bindMacMap.get(localDeviceState.getMac());
            if (remoteStatus == null) {
                localDeviceState.setRemoteState(0);
            }
        }
    }

    public void notifyOnline(final DeviceState deviceState) {

        // A null state is ignored.
        if (deviceState != null) {
            try {
                Logger.debugLog("DeviceState", "OnlineNotice mac=" + deviceState.getMac() + ",size = " + stateCallbacks.size());
                // Observers run later on the main thread, not on the thread that changed the
                // state.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {

                        for (DTIDeviceStateCallback observer : stateCallbacks) {
                            Logger.debugLog("DeviceState", "down online:" + observer.getClass().getSimpleName());
                            observer.onDeviceOnlineNotice(DTDeviceState.instance(deviceState));
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Only online transitions reach onDeviceStateChanged; offline transitions do not.
            onDeviceStateChanged(deviceState);
        }
    }

    public void notifyOffline(final DeviceState deviceState) {

        if (deviceState != null) {
            try {
                Logger.debugLog("DeviceState", "OfflineNotice mac=" + deviceState.getMac() + ",size = " + stateCallbacks.size());
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DTIDeviceStateCallback observer : stateCallbacks) {
                            Logger.debugLog("DeviceState", "down offline:" + observer.getClass().getSimpleName());
                            observer.onDeviceOfflineNotice(DTDeviceState.instance(deviceState));
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void addStateCallback(DTIDeviceStateCallback callback) {
        if (stateCallbacks.contains(callback) == false) {
            stateCallbacks.add(callback);
        }
    }

    public void removeStateCallback(DTIDeviceStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    /**
     * Each device goes through setRemoteState, so devices that were online only through their
     * remote flag fire offline notices.
     */
    public void setAllRemoteStateOff() {
        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            DeviceState deviceState = states.nextElement();
            deviceState.setRemoteState(0);
        }
    }

    public void onDeviceStateChanged(DeviceState deviceState) {
        // do nothing here
    }

    public void setAllNearStateOff() {
        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            DeviceState deviceState = states.nextElement();
            deviceState.setNearState(0);
        }
    }

    /**
     * Returns true for an empty map, so with no known devices a connectivity event always triggers
     * a fetch.
     */
    public boolean isAllRemoteStateOff() {
        boolean allRemoteStateOFF = true;
        Enumeration<DeviceState> states = deviceStates.elements();
        while (states.hasMoreElements()) {
            DeviceState deviceState = states.nextElement();
            if (deviceState.isRemoteOn() == true) {
                allRemoteStateOFF = false;
                break;
            }
        }

        return allRemoteStateOFF;
    }

    /**
     * Returns at once. The result is applied asynchronously by the Volley listeners in
     * RemoteStateFetcher.
     */
    public void requestRemoteStates() {
        // get mac list associated with this user
        new RemoteStateFetcher(true).fetch();
    }

    /**
     * One-shot request for the user's bound devices. Each fetch has its own LogTracker, which is
     * flushed once per response or error.
     */
    class RemoteStateFetcher {

        private boolean refreshSwitchState = true;
        private String uid;

        public RemoteStateFetcher(boolean refleshSwitchState) {
            this.refreshSwitchState = refleshSwitchState;
        }

        public LogTracker log = new LogTracker("GetDeviceStateFromRemote");

        public void fetch() {
            // check username
            String uid = UserManager.getUid();
            String token = UserManager.getToken();

            // Without a stored uid and token, nothing is sent and nothing is logged.
            if (TextUtils.isEmpty(uid) == true || TextUtils.isEmpty(token) == true) {
                return;
            }
            this.uid = uid;
            // post the uname and token to the server. to get device no list
            DeviceBindingRequest request = new DeviceBindingRequest(uid, token, "0");
            request.setErrorListener(errorListener);
            request.setListener(responseListener);
            request.send();
        }

        private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (response == null) {
                    log.append("response is null");

                    log.flush();
                    return;
                }

                try {
                    UserDevicesResult userDevicesResult = new Gson().fromJson(response.toString(),UserDevicesResult.class);
                    // On errcode 0, each listed device is created if needed and given the server's
                    // status. For example, entries A with status "1" and B with status "0" set A
                    // remote-on and B remote-off, and syncBoundDevices then turns off every other
                    // known MAC.
                    if (userDevicesResult.getErrcode() == 0) {
                        resetRemoteStates(uid, false);
                        HashMap<String,Integer> bindMacMap = new HashMap<>();
                        int listCount = userDevicesResult.getData().size();
                        for (int i = 0; i < listCount; i++) {

                            UserDevicesResult.DataBean deviceInfo = userDevicesResult.getData().get(i);
                            String mac = deviceInfo.getMac();
                            // A non-numeric status throws here. The catch below then skips the
                            // remaining entries and syncBoundDevices for that response.
                            int remoteStatus = Integer.parseInt(deviceInfo.getStatus());

                            DeviceState localDeviceState = DeviceStateManager.getInstance().getDeviceState(mac);
                            if (localDeviceState == null) {
                                localDeviceState = new DeviceState();
                                localDeviceState.setMac(mac);
                                DeviceStateManager.getInstance().putDeviceState(mac, localDeviceState);
                            }

                            localDeviceState.setRemoteState(remoteStatus);
                            bindMacMap.put(mac, remoteStatus);
                        }
                        syncBoundDevices(bindMacMap);
                        log.append("has data " + listCount);
                    } else if ( userDevicesResult.getErrcode() == 0 ||  userDevicesResult.getErrcode() == 400011) {
                        resetRemoteStates(uid, true);

                        log.append("no data ");
                    } else {
                        log.append("else result " + userDevicesResult);
                    }
                } catch (Throwable e) {
                    log.append("Exception : " + e.toString());
                }

                log.flush();
            }
        };

        private  Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the message is only logged, and remote states stay
                // as they were.
                log.append("error : " + error.toString());

                log.flush();
            }
        };
    }

    private class DeviceStateCheckThread extends Thread {

        long lastCheckTime;

        @Override
        public void run() {
            Logger.debugLog(TAG, "DeviceStateCheckThread start");
            lastCheckTime = System.currentTimeMillis();

            while (true) {
                try {
                    // Runs every 5 seconds. An interrupt just starts the next iteration.
                    Thread.sleep(5000);

                    // Discovery is not restarted while DeviceNoticeManager reports a connection in
                    // progress. Both start calls do nothing when the service already exists or
                    // Wi-Fi is down.
                    if (DeviceNoticeManager.isConnecting() == false) {
                        DeviceNoticeManager.startDiscovery();
                    }
                    DeviceNoticeManager.startBroadcastServer();

                    // check the local devices
                    checkAllDevices();
                } catch (InterruptedException e) {
                }
            }
        }

        private void checkAllDevices() {
            Logger.debugLog(TAG, "checkDeviceState");

            Enumeration<DeviceState> states = deviceStates.elements();
            long nowTime = System.currentTimeMillis();

            while (states.hasMoreElements()) {
                DeviceState deviceState = states.nextElement();
                // Near presence expires after 30 s without a refresh. A device last seen at t=0 is
                // still near at exactly 30 000 ms and is set to 0 at the first check after that,
                // so with 5-second checks it drops roughly 30 to 35 s after the last report.
                if (deviceState.isNear() == true && nowTime - deviceState.getNearStateTime() > 30 * 1000) {
                    deviceState.setNearState(0);
                }
            }
        }
    }
}
