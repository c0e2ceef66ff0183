package com.bradavan.dtcloud.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.NetworkInfo;

import java.util.List;

public class NetworkUtils {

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

    public static boolean isMainProcess(Context applicationContext) {
        int pid = android.os.Process.myPid();
        String processAppName = getProcessName(applicationContext, pid);
        return processAppName != null && processAppName.equalsIgnoreCase(applicationContext.getPackageName());
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = NetworkUtils2.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
