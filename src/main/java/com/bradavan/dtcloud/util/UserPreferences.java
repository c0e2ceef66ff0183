package com.bradavan.dtcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one private preferences file named "dtcloud".
 */
public class UserPreferences {

    private static final String SP_NAME = "dtcloud";
    private static final String KEY_UID = "key_uid";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_VALID_PACKAGE = "key_valid_package";

    public static void saveUid(Context context, String uid) {
        putString(context, KEY_UID, uid);
    }

    /**
     * apply writes to disk asynchronously, but reads in this process see the new value right away.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences share = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void saveValidPackage(Context context, boolean isValid) {
        putBoolean(context, KEY_VALID_PACKAGE, isValid);
    }

    public static boolean isValidPackage(Context context) {
        return getBoolean(context, KEY_VALID_PACKAGE, false);
    }

    /**
     * Empty string when no uid has been saved.
     */
    public static String getUid(Context context) {
        return getString(context, KEY_UID, "");
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences share = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return share.getString(key, defValue);
    }

    public static void saveToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences share = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean value = share.getBoolean(key, defValue);
        return value;
    }

    /**
     * Empty string when no token has been saved.
     */
    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN, "");
    }

    /**
     * Same value as isValidPackage: false until a value has been saved.
     */
    public static boolean getValidPackage(Context context) {
        return isValidPackage(context);
    }
}
