/*
 * Holds errcode and errmsg, the two fields that every result type extending this class inherits.
 */
package com.bradavan.jingshuiqipz.result;

public class BaseResult {
    public int errcode;
    public String errmsg;
}
