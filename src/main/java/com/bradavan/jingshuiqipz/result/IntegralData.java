/*
 * Holds one entry's integral value and ctime as strings.
 */
package com.bradavan.jingshuiqipz.result;

public class IntegralData {

    public String integral;
    public String ctime;
}
