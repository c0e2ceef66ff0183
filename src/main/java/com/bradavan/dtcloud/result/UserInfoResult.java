/*
 * Reply whose data is a flat map of string fields.
 */
package com.bradavan.dtcloud.result;

import java.util.Map;

public class UserInfoResult extends BaseResult {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
