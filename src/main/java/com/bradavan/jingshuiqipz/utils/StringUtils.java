/*
 * Null-tolerant input checks: blank text, 11-digit mobile numbers that start with 13 to 19, e-mail
 * addresses and account names.
 */
package com.bradavan.jingshuiqipz.utils;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * For example, 13812345678 passes, while 12812345678 and any 10-digit number fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern ACCOUNT_MARK = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");

    public static boolean isEmpty(String s) {
        // Text made only of whitespace counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isMobilePhone(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /** letters, digits, underscore and Chinese characters only */
    public static boolean checkAccountMark(String s) {
        return s != null && ACCOUNT_MARK.matcher(s).matches();
    }
}
