/*
 * Wraps one DeviceCheckedPageData payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class DeviceCheckedPageResult extends BaseResult {

    public DeviceCheckedPageData data;

}
