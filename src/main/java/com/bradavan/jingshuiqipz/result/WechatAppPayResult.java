/*
 * Holds appid, noncestr, partnerid, prepayid, timestamp and sign as strings, and declares no
 * toString of its own.
 */
package com.bradavan.jingshuiqipz.result;

public class WechatAppPayResult {

    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;

}
