/*
 * Reads the app's versionCode, returning 0 when the lookup throws anything.
 */
package com.bradavan.dtcloud.util;

import android.content.Context;

public class AppUtils {

    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
