/*
 * Adds one AlipayPayDataResult payload to the inherited errcode and errmsg.
 */
package com.bradavan.jingshuiqipz.result;

public class AlipayPayResult extends BaseResult{
    public AlipayPayDataResult data;

}
