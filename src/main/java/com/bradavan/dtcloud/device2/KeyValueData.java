/*
 * Same key$value&key$value parsing as DeviceResult, plus a getter for k1, which KeyDataFilter uses
 * as the device id.
 */
package com.bradavan.dtcloud.device2;

import java.util.HashMap;

public class KeyValueData {
    private HashMap<String, String> values = new HashMap<>();

    public static KeyValueData parse(String text) {
        KeyValueData deviceKData = new KeyValueData();
        final String[] items = text.split("&");
        for (String item : items) {
            // An item without $ yields a one-element array, so reading keyValue[1] throws.
            final String[] keyValue = item.split("\\$", -1);
            deviceKData.put(keyValue[0], keyValue[1]);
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
