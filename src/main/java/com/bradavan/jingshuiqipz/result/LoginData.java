/*
 * Holds a uid and token as strings plus a long time value, and is Serializable.
 */
package com.bradavan.jingshuiqipz.result;

import java.io.Serializable;

public class LoginData implements Serializable {

    public String uid;
    public String token;
    public long time;
}
