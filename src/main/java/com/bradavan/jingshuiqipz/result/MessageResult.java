/*
 * Wraps an array of MyMessage entries with the inherited error fields.
 */
package com.bradavan.jingshuiqipz.result;

public class MessageResult extends BaseResult {

    public MyMessage[] data;

}
