/*
 * Wraps an array of BindingDeviceData entries with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class BindingDeviceResult extends BaseResult{

    public BindingDeviceData[] data;

}
