package com.bradavan.dtcloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 云端推送通道服务
 */
public class DTService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
