package com.bradavan.jingshuiqipz.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {
    /** the app's versionCode; 0 when unknown */
    public static int getVersionCode() {
        // If sContext is not set yet, the null pointer falls into the RuntimeException branch and
        // 0 comes back.
        Context context = UiThreadAndContext.sContext;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }
}
