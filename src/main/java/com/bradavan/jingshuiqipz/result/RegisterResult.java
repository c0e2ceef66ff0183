/*
 * Wraps one LoginData payload, the same type that LoginResult carries, with the error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class RegisterResult extends BaseResult{

    public LoginData data;

}
