package com.bradavan.jingshuiqipz.utils;

import com.bradavan.dtcloud.util.SignUtils;

public class MD5Utils {
    /** lowercase hex MD5 of the UTF-8 bytes: the SDK's signature MD5 */
    public static String stringToMD5(String s) {
        return SignUtils.sign(s);
    }
}
