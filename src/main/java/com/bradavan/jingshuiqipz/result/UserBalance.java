/*
 * Holds surplus and is_lock as strings, plus an int type.
 */
package com.bradavan.jingshuiqipz.result;

public class UserBalance {

    public String surplus;
    public int type;
    public String is_lock;
}
