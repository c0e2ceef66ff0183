/*
 * Adds admin_uid and an array of DeviceUserData entries to the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class DeviceUserResult extends BaseResult {

    public String admin_uid;
    public DeviceUserData[] data;

}
