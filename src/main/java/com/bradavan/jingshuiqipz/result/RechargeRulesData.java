/*
 * Holds one recharge rule's id, int type, name, fee and display name, and is Serializable.
 */
package com.bradavan.jingshuiqipz.result;

import java.io.Serializable;

public class RechargeRulesData implements Serializable{

    public String id;
    public int type;
    public String name;
    public String total_fee;
    public String app_show_name;
    /**
     * Starts false on every new instance.
     */
    public boolean isSelect = false;
}
