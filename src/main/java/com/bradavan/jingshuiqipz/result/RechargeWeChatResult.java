/*
 * Wraps one RechargeWeInfo payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class RechargeWeChatResult extends BaseResult {

    public RechargeWeInfo data;

}
