/*
 * Reads Wi-Fi facts about the phone: its MAC from the wlan0 interface, the SSID of the current
 * network, and whether the active network is Wi-Fi.
 */
package com.bradavan.jingshuiqipz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

public class WifiUtils {
    /** the phone's Wi-Fi MAC, aa:bb:..; Android's placeholder when the system hides it */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            // A missing wlan0, an address that is not 6 bytes long, or an exception all fall
            // through to the fixed 02:00:00:00:00:00.
            if (mac != null && mac.length == 6) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // A colon goes before every byte except the first, giving lowercase
                    // aa:bb:cc:dd:ee:ff.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /** the SSID of the Wi-Fi the phone is on, without quotes; "" when none */
    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android reports "<unknown ssid>" when there is no network or the name is withheld from
        // the app. That case maps to "", the same as null.
        if (ssid == null || ssid.contains("unknown ssid")) {
            return "";
        }
        // getSSID puts a UTF-8 name in double quotes. The regex strips one leading and one
        // trailing quote, so "\"home\"" becomes home.
        return ssid.replaceAll("^\"|\"$", "");
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Checks only the active network, so this is false while Wi-Fi is associated but another
        // network is the active one.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
