/*
 * Reports whether any network is connected, using the context that UiThreadAndContext keeps.
 */
package com.bradavan.jingshuiqipz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) UiThreadAndContext.sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
