/*
 * Holds an order_str and app_id pair as strings.
 */
package com.bradavan.jingshuiqipz.result;

public class RechargeInfo {

    public String order_str;
    public String app_id;

}
