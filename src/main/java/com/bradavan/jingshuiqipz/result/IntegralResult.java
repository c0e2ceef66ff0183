/*
 * Adds an integral string and a list of IntegralData entries to the error fields.
 */
package com.bradavan.jingshuiqipz.result;

import java.util.List;

public class IntegralResult extends BaseResult {

    public String integral;
    public List<IntegralData> data;

}
