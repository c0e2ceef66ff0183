package com.bradavan.dtcloud.device2;

import java.util.HashMap;

public class DeviceResult {
    private HashMap<String, String> values = new HashMap<>();

    public static DeviceResult parse(String s) {
        DeviceResult deviceResult = new DeviceResult();
        final String[] split = s.split("&");
        for (String item : split) {
            final String[] arr = item.split("\\$", -1);
            if (arr[0].equals("k1")) {
                arr[1] = arr[1];
            }
            deviceResult.put(arr[0], arr[1]);
        }

        return deviceResult;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String k) {
        return values.get(k);
    }
}
