/*
 * App-wide constants: product, enterprise and device type ids, crypto and signing strings, extra
 * keys, and a mutable debug flag.
 */
package com.bradavan.jingshuiqipz.common;

public class Constants {
    public static final String PRODUCT_ID = "10021";
    public static final String ENTERPRISE_ID = "21001";
    public static final String AES_KEY = "Bradavan0Jingshuiqi0Pz0CloudKey1";
    public static final String SIGN_EXTRA = "jsqpz-sign-2017";
    public static final int DEVICE_TYPE_ID = 12;

    /**
     * Keys for values passed between screens.
     */
    public static final String LOGIN_PHONE = "login_phone";
    public static final String FILTER_BEAN = "filter_bean";
    public static final String LEASE_LIST = "lease_list";
    public static final String LEASE_TYPE = "lease_type";

    public static boolean isDebug = false;
}
