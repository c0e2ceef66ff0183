/*
 * Encrypts a string with AES in CBC mode, keyed by DtCloudManager.getAppKey(), and returns the
 * ciphertext as one Base64 line.
 */
package com.bradavan.dtcloud.util;

import android.util.Base64;

import com.bradavan.dtcloud.DtCloudManager;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密：AES/CBC/PKCS5Padding，密钥为 appKey 的 UTF-8 字节，IV 为 16 个 0，输出 Base64（无换行）
 */
public class CryptoUtils {

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DtCloudManager.getAppKey().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(new byte[16]));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
