/*
 * Reply whose data is a list of user entries, each a map of string fields.
 */
package com.bradavan.dtcloud.result;

import java.util.List;
import java.util.Map;

public class DeviceUsersResult extends BaseResult {
    private List<Map<String, String>> data;

    public List<Map<String, String>> getData() {
        return data;
    }
}
