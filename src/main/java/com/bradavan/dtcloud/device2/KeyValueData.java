package com.bradavan.dtcloud.device2;

import java.util.HashMap;

public class KeyValueData {
    private HashMap<String, String> values = new HashMap<>();

    public static KeyValueData parse(String s) {
        KeyValueData deviceKData = new KeyValueData();
        final String[] split = s.split("&");
        for (String item : split) {
            final String[] arr = item.split("\\$", -1);
            deviceKData.put(arr[0], arr[1]);
        }

        return deviceKData;
    }

    public String getK1() {
        return values.get("k1");
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String k) {
        return values.get(k);
    }
}
