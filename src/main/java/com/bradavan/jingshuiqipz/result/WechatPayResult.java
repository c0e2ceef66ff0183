/*
 * Wraps one WechatPayDataResult payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class WechatPayResult extends BaseResult{

    public WechatPayDataResult data;


}
