/*
 * Holds one device user's uid, nickname and ctime as strings.
 */
package com.bradavan.jingshuiqipz.result;

public class DeviceUserData {

    public String uid;
    public String nickname;
    public String ctime;
}
