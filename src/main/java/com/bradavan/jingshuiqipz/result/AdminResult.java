/*
 * Adds an admin_uid string and an array of Admin entries to the inherited errcode and errmsg.
 */
package com.bradavan.jingshuiqipz.result;

public class AdminResult extends BaseResult{

    public String admin_uid;
    public Admin[] data;
}
