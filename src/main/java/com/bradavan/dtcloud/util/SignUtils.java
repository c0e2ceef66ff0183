/*
 * Returns the MD5 digest of a string's UTF-8 bytes as hex through ByteUtils; checked exceptions
 * are rethrown unchecked.
 */
package com.bradavan.dtcloud.util;

import java.security.MessageDigest;

/**
 * 签名：UTF-8 字节的 MD5，小写十六进制
 */
public class SignUtils {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return ByteUtils.bytesToHex(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
