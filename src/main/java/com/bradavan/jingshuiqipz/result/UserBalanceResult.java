/*
 * Wraps one UserBalance payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class UserBalanceResult extends BaseResult{

    public UserBalance data;

}
