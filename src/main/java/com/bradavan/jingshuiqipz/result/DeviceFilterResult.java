/*
 * Adds a current_time string and a list of DeviceFilterData to the error fields, and is
 * Serializable.
 */
package com.bradavan.jingshuiqipz.result;

import java.io.Serializable;
import java.util.List;

public class DeviceFilterResult extends BaseResult implements Serializable{

    public String current_time;
    public List<DeviceFilterData> data;

}
