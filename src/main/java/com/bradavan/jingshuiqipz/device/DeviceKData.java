/*
 * Parses reply text made of '&'-separated key$value pairs into a string map, with accessors for
 * the k0, k1 and k2 keys.
 */
package com.bradavan.jingshuiqipz.device;

import java.util.HashMap;

public class DeviceKData {
    public static final String KEY_SPERATOR = "&";
    private HashMap<String, String> mMap = new HashMap<>();

    public static DeviceKData obtainDeviceResult(String content){
        DeviceKData data = new DeviceKData();
        String [] pairs = content.split(KEY_SPERATOR);

        for(String pair : pairs){
            // split takes a regex, so '$' is escaped. A pair without '$' stores an empty value,
            // and a repeated key keeps its last value.
            String[] keyValue = pair.split("\\$");
            data.put(keyValue[0],keyValue.length > 1 ? keyValue[1] : "");
        }

        return data;
    }

    public void put(String key, String value){
        mMap.put(key,value);
    }

    public String get(String key){
        return mMap.get(key);
    }

    public String getMac(){
        return mMap.get("k1");
    }

    public String getProtocolType(){
        return mMap.get("k0");
    }

    public String getSwitchState() {
        return mMap.get("k2");
    }
}
