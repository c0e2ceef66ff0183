/*
 * Wraps a list of LeaseRulesData with the inherited error fields, and is Serializable.
 */
package com.bradavan.jingshuiqipz.result;

import java.io.Serializable;
import java.util.List;

public class LeaseRulesResult extends BaseResult implements Serializable{

        public List<LeaseRulesData> data;
}
