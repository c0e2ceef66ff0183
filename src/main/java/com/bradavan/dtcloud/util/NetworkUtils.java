package com.bradavan.dtcloud.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.List;

public class NetworkUtils {

    /**
     * Returns null when no running process has this pid.
     */
    private static String getProcessName(Context appContext, int pid) {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * The main process is the one named exactly after the package; other processes of the app
     * carry a suffix.
     */
    public static boolean isMainProcess(Context applicationContext) {
        int pid = android.os.Process.myPid();
        String processAppName = getProcessName(applicationContext, pid);
        return processAppName != null && processAppName.equalsIgnoreCase(applicationContext.getPackageName());
    }

    public static String getBssid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getBSSID();
    }

    public static String getMacAddress() {
        try {
            // A missing wlan0 or a null hardware address throws, and that case falls back to the
            // fixed value below.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Lower-case, colon-separated pairs, e.g. "0a:1b:...".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "02:00:00:00:00:00";
        }
    }

    /**
     * True only when the active network is connected and is Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Null when there is no ConnectivityManager or no active network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
