/*
 * Reply whose data is one flat map from field name to string value.
 */
package com.bradavan.dtcloud.result;

import java.util.Map;

public class SaveTimerResult extends BaseResult {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
