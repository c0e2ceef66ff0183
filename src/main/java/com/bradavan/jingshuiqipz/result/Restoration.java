/*
 * Holds one restoration entry's type, surplus and ctime as strings.
 */
package com.bradavan.jingshuiqipz.result;

public class Restoration {

    public String type;
    public String surplus;
    public String ctime;


}
