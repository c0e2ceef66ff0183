/*
 * Wraps one LoginData payload with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class LoginResult extends BaseResult{

    public LoginData data;
}
