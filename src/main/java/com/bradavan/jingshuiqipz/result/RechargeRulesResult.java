/*
 * Wraps a list of RechargeRulesData with the inherited error fields, and is Serializable.
 */
package com.bradavan.jingshuiqipz.result;

import java.io.Serializable;
import java.util.List;

public class RechargeRulesResult extends BaseResult implements Serializable{


    public List<RechargeRulesData> data;



}
