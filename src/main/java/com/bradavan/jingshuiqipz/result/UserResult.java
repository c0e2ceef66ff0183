/*
 * Wraps one UserData payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class UserResult extends BaseResult{

    public UserData data;

}
