/*
 * Parses ampersand-separated key$value text, as received on MQTT kind 3, into a map; a later
 * duplicate key overwrites an earlier one.
 */
package com.bradavan.dtcloud.device2;

import java.util.HashMap;

public class DeviceResult {
    private HashMap<String, String> values = new HashMap<>();

    public static DeviceResult parse(String text) {
        DeviceResult deviceResult = new DeviceResult();
        final String[] items = text.split("&");
        for (String item : items) {
            // The dollar sign is escaped because split takes a regex, and limit -1 keeps empty
            // values, so k2$ maps k2 to an empty string.
            final String[] keyValue = item.split("\\$", -1);
            if (keyValue[0].equals("k1")) {
                keyValue[1] = keyValue[1];
            }
            deviceResult.put(keyValue[0], keyValue[1]);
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
