/*
 * Reply whose data is a list of entries, each a map from field name to string value.
 */
package com.bradavan.dtcloud.result;

import java.util.List;
import java.util.Map;

public class DeviceTimersResult extends BaseResult {
    private List<Map<String, String>> data;

    public List<Map<String, String>> getData() {
        return data;
    }
}
