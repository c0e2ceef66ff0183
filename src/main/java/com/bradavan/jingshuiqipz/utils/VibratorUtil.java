/*
 * Static helper that vibrates the device through the system vibrator service.
 */
package com.bradavan.jingshuiqipz.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void vibrator(Context context){
        //获取系统震动服务
        Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Duration is in milliseconds, so 2000 means two seconds.
        vib.vibrate(2000);
    }
}
