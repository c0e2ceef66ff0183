/*
 * Holds appid, noncestr, package_value, partnerid, prepayid, sign and timestamp, all as plain
 * strings.
 */
package com.bradavan.jingshuiqipz.result;

public class RechargeWeInfo {

    public String appid;
    public String noncestr;
    public String package_value;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

}
