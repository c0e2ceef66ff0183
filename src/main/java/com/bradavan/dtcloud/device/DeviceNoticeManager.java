/*
 * Static hub that keeps local device discovery (DeviceScanner) and the UDP BroadcastServer running
 * only while Wi-Fi is connected, and passes device messages to registered callbacks on the main
 * thread. init must run first: it stores the context, creates the callback list that the add,
 * remove and dispatch methods use, registers the network observer and starts both services. After
 * that, the observer starts or stops the services on Wi-Fi changes and drives DeviceStateManager's
 * near and remote flags. setConnecting pauses discovery while a device is being connected. The
 * start methods create a service only when none exists, so repeated calls, such as those from
 * DeviceStateManager's periodic check thread, leave a running service alone.
 */
package com.bradavan.dtcloud.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.MainThreadExecutor;
import com.bradavan.dtcloud.util.NetworkUtils;
import com.bradavan.dtcloud.device.search.DeviceScanner;
import com.bradavan.dtcloud.net.NetworkStateManager;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageSourceCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceNoticeManager {
    private static Context appContext = null;
    private static BroadcastServer broadcastServer = null;
    private static DeviceScanner discoveryService = null;
    /**
     * Set through setConnecting. While it is true, DeviceStateManager's check thread does not
     * restart discovery.
     */
    private static boolean connecting = false;
    /**
     * Stays null until init. Because it is a CopyOnWriteArrayList, dispatchMessage can iterate on
     * the main thread while other threads add or remove callbacks, without a
     * ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<DTIDeviceMessageCallback> messageCallbacks = null;

    public static void addMessageCallback(DTIDeviceMessageCallback callback) {
        // Duplicate registrations are ignored, so each callback receives a message once.
        if (messageCallbacks.contains(callback) == false) {
            messageCallbacks.add(callback);
        }
    }

    public static void dispatchMessage(
            final String mac, final String msgType, final byte[] msgBody, final String msgSource) {
        try {
            // Delivery happens later on the main thread. Callbacks therefore see the list as it
            // stands when the Runnable runs, not when dispatchMessage was called.
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    for (DTIDeviceMessageCallback callback : messageCallbacks) {
                        // Callbacks that implement the source-aware subtype also receive
                        // msgSource. Plain callbacks get only the mac, type and body.
                        if (callback instanceof DTIDeviceMessageSourceCallback) {
                            DTIDeviceMessageSourceCallback sourceCallback = (DTIDeviceMessageSourceCallback) callback;
                            sourceCallback.onMessageReceive(mac, msgType, msgBody, msgSource);
                        } else {
                            callback.onMessageReceive(mac, msgType, msgBody);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setConnecting(boolean isConnectingDevice) {
        connecting = isConnectingDevice;
        // Discovery stops while a connection is in progress. Clearing the flag restarts it, which
        // still requires Wi-Fi.
        if (connecting) {
            stopDiscovery();
        } else {
            startDiscovery();
        }
    }

    public static boolean isConnecting() {
        return connecting;
    }

    public static void removeMessageCallback(DTIDeviceMessageCallback callback) {
        if (callback != null) {
            messageCallbacks.remove(callback);
        }
    }

    public static void startDiscovery() {
        // Requires Wi-Fi and no existing scanner, so repeated calls keep at most one scanner
        // running.
        if (NetworkUtils.isWifiConnected(appContext) && discoveryService == null) {
            discoveryService = new DeviceScanner();
            discoveryService.start();
        }
    }

    public static void stopDiscovery() {
        if (discoveryService != null) {
            discoveryService.stop();
        }
        // The field is cleared even when it is already null, so the next startDiscovery builds a
        // fresh scanner.
        discoveryService = null;
    }

    public static void startBroadcastServer() {
        // Same guard as for discovery: a server is created only on Wi-Fi and only when the field
        // is null.
        if (NetworkUtils.isWifiConnected(appContext) && broadcastServer == null) {
            Logger.debugLog("DeviceNoticeBroadcastServer", "startBroadcastServer");
            broadcastServer = new BroadcastServer();
            broadcastServer.start();
        }
    }

    private static void stopBroadcastServer() {
        if (broadcastServer != null) {
            broadcastServer.stop();
            Logger.debugLog("DeviceNoticeBroadcastServer", "stopBroadcastServer");
        }
        broadcastServer = null;
    }

    /**
     * Receives network changes; starts local discovery and the broadcast server
     * when wifi connects and stops them when wifi disconnects.
     */
    private static NetworkStateObserver networkObserver = new NetworkStateObserver() {
        @Override
        public void onNetworkStateReceive(Context context, Intent intent) {
            String action = intent.getAction();

            StringBuffer sbLog = new StringBuffer();
            sbLog.append("------action : " + action);

            if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                // handle event
                boolean isConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);

                if (isConnected) {
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // NETWORK_STATE_CHANGED_ACTION carries a NetworkInfo. On Wi-Fi, any detailed state
                // other than CONNECTED is handled as a disconnect.
                NetworkInfo networkState = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkState.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkState.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        sbLog.append("------TYPE_WIFI Connected");

                        // enable service
                        startDiscovery();
                        startBroadcastServer();

                    } else {
                        sbLog.append("------TYPE_WIFI Disconnected");

                        //disable service
                        stopDiscovery();
                        // Losing Wi-Fi stops both local services and marks every known device not
                        // near. This can fire offline notices for devices whose remote state is
                        // not on.
                        stopBroadcastServer();
                        DeviceStateManager.getInstance().setAllNearStateOff();
                    }
                }

                // Separately from the Wi-Fi branch, overall connectivity decides remote state.
                // When connected, remote states are always fetched again; when not, all of them
                // are marked off.
                boolean isNetWorkOn = NetworkUtils.isNetworkConnected(appContext);

                if (true == isNetWorkOn) {
                    sbLog.append("------Network Connected");
                    DeviceStateManager.getInstance().requestRemoteStates();
                } else {
                    sbLog.append("------Network Disconnected");
                    DeviceStateManager.getInstance().setAllRemoteStateOff();
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //get connect info,do next
                boolean isNetWorkOn = NetworkUtils.isNetworkConnected(appContext);
                if (true == isNetWorkOn) {
                    sbLog.append("------Network Connected");
                    boolean isAllRemoteStateOff = DeviceStateManager.getInstance().isAllRemoteStateOff();
                    // For plain connectivity events, a fetch is sent only when no device is
                    // remote-on, for example after an earlier disconnect turned them all off.
                    if (isAllRemoteStateOff) {
                        // get status again
                        DeviceStateManager.getInstance().requestRemoteStates();
                    } else {
                        // dont need get again
                    }
                } else {
                    sbLog.append("------Network Disconnected");
                    DeviceStateManager.getInstance().setAllRemoteStateOff();
                }
            } else {
                //get connect info,do next
                boolean isNetWorkOn = NetworkUtils.isNetworkConnected(appContext);
                // Any other action delivered to the observer follows the same rule as the
                // connectivity branch.
                if (true == isNetWorkOn) {
                    sbLog.append("------Network Connected");
                    boolean isAllRemoteStateOff = DeviceStateManager.getInstance().isAllRemoteStateOff();
                    if (isAllRemoteStateOff) {
                        // get status again
                        DeviceStateManager.getInstance().requestRemoteStates();
                    } else {
                        // dont need get again
                    }
                } else {
                    sbLog.append("------Network Disconnected");
                    DeviceStateManager.getInstance().setAllRemoteStateOff();
                }
            }

            // Emits one log line per event, such as "------action : X------TYPE_WIFI
            // Connected------Network Connected".
            Logger.debugLog("onNetworkStateReceive", sbLog.toString());
        }
    };

    public static void init(Context _appContext) {
        // The context is read by the Wi-Fi checks in the start methods and in the observer, so it
        // must be set before they run.
        appContext = _appContext;

        // A new list is created on each init, so callbacks added before a later init call are no
        // longer reached.
        messageCallbacks = new CopyOnWriteArrayList<>();

        // From this point, network changes reach networkObserver.
        NetworkStateManager.getInstance(appContext).addObserver(networkObserver);

        // start discovery service
        startDiscovery();

        // start broadcast server
        startBroadcastServer();
    }
}
