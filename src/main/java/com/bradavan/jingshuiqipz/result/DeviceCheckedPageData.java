/*
 * Holds one device's page state, mixing string values with int flags and ids.
 */
package com.bradavan.jingshuiqipz.result;

public class DeviceCheckedPageData {

    public String device_id;
    public String device_type;
    public String mac;
    public String is_save;
    public String surplus;
    public String raw_water;
    public String pure_water;
    public String lease_id;

    /**
     * These int fields read as zero when nothing assigns them, while the string fields above read
     * as null.
     */
    public int page_id;
    public int type;
    public int is_lease;
    public int connect_type;

}
