/*
 * Lazily creates one receiver for connectivity and Wi-Fi state broadcasts and relays each
 * broadcast to every registered observer. Observers join and leave through addObserver and
 * removeObserver at any time.
 */
package com.bradavan.dtcloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化广播，转给观察者
 */
public class NetworkStateManager extends BroadcastReceiver {
    private static NetworkStateManager instance;
    private final CopyOnWriteArrayList<NetworkStateObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Registration uses the application context, so the receiver is not tied to the lifetime of
     * the context passed in; later calls ignore their context.
     */
    public static synchronized NetworkStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateManager();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            context.getApplicationContext().registerReceiver(instance, filter);
        }
        return instance;
    }

    public void addObserver(NetworkStateObserver observer) {
        // Adding the same observer twice leaves one entry, so each observer is called once per
        // broadcast.
        observers.addIfAbsent(observer);
    }

    public void removeObserver(NetworkStateObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy-on-write list iterates a snapshot, so an observer may remove itself inside its
        // callback.
        for (NetworkStateObserver observer : observers) {
            observer.onNetworkStateReceive(context, intent);
        }
    }
}
