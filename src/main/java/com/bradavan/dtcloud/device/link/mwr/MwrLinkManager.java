package com.bradavan.dtcloud.device.link.mwr;

import android.content.Context;

import com.bradavan.dtcloud.connect.LinkManager;
import com.bradavan.dtcloud.device2.DeviceInfo2;

public class MwrLinkManager extends LinkManager {
    private static final MwrLinkManager instance = new MwrLinkManager();

    public static MwrLinkManager getInstance() {
        return instance;
    }

    @Override
    public void configure(Context context, String ssid, String password, String user) {
    }

    @Override
    public void onDeviceFound(DeviceInfo2 deviceBasicInfo) {
    }
}
