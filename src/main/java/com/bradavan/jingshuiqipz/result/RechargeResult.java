/*
 * Wraps one RechargeInfo payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class RechargeResult extends BaseResult {

    public RechargeInfo data;

}
