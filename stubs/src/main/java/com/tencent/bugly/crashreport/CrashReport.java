// Stands in for Bugly crash reporting (com.tencent.bugly): its client reports to its own servers,
// which must never be contacted from here; this one only notes that it was started.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "Bugly stand-in: crash reports stay on the device (" + appId + ")");
    }
}
