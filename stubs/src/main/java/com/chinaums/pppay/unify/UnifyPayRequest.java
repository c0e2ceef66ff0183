/*
 * Stand-in for China UMS UnifyPay's pay request (a payment service, not rebuilt here).
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    /** "01" WeChat, "02" Alipay. */
    public String CHANNEL;
    /** The merchant server's appPayRequest as JSON. */
    public String payData;
}
