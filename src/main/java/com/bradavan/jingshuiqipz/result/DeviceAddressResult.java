/*
 * Wraps a single DeviceAddress payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class DeviceAddressResult extends BaseResult{

    public DeviceAddress data;

}
