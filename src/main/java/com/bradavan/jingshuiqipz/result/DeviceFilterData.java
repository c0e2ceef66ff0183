/*
 * Holds one filter's type, time and flow values as strings, is Serializable, and formats them for
 * display.
 */
package com.bradavan.jingshuiqipz.result;

import java.io.Serializable;

public class DeviceFilterData implements Serializable {

    public String type;
    public String total_time;
    public String total_flow;
    public String usage_flow;
    public String start_usage_time;

        @Override
    public String toString() {
        return "DeviceFilterData{" +
                "type='" + type + '\'' +
                ", total_time='" + total_time + '\'' +
                ", total_flow='" + total_flow + '\'' +
                ", usage_flow='" + usage_flow + '\'' +
                ", start_usage_time='" + start_usage_time + '\'' +
                '}';
    }
}
