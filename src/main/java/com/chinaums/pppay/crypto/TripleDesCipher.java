/*
 * Encrypts and decrypts byte arrays with Triple DES under the "DESede" transformation. Keys
 * shorter than 24 bytes are first padded out to 24 bytes by expandKey, and the result becomes a
 * JCE key through a SecretKeyFactory. encrypt and decrypt expand keys the same way.
 */
package com.chinaums.pppay.crypto;

import java.nio.ByteBuffer;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class TripleDesCipher {
    /**
     * DESedeKeySpec needs at least 24 bytes and throws InvalidKeyException otherwise, which is why
     * callers expand short keys before reaching here.
     */
    private static final Key toDesKey(byte[] key) throws Exception {
        DESedeKeySpec desedeKeySpec = new DESedeKeySpec(key);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
        return secretKeyFactory.generateSecret(desedeKeySpec);
    }

    /**
     * 3DES加密
     *
     * @param src 明文数据
     * @param key 密钥
     * @return 密文数据
     * @throws Exception
     */
    public static byte[] encrypt(byte[] src, byte[] key) throws Exception {
        // Keys of 24 bytes or more skip expansion, and DESedeKeySpec then uses only their first 24
        // bytes.
        if (key.length < 24) {
            key = expandKey(key);
        }

        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.ENCRYPT_MODE, toDesKey(key));
        return cipher.doFinal(src);
    }

    /**
     * Writes the whole key into a 24-byte buffer, then repeats its first 8 bytes until full. A
     * 16-byte key K1K2 becomes K1K2K1, and an 8-byte key K becomes KKK. A key under 8 bytes throws
     * BufferUnderflowException at the first get. A length that is not a multiple of 8 throws
     * BufferOverflowException when the last copy no longer fits.
     */
    private static byte[] expandKey(byte[] key) {
        byte[] keyFirst = new byte[8];
        ByteBuffer srcBuf = ByteBuffer.wrap(key);
        srcBuf.get(keyFirst);
        srcBuf.clear();

        ByteBuffer desBuf = ByteBuffer.allocate(24);
        desBuf.put(key);
        while (desBuf.hasRemaining()) {
            desBuf.put(keyFirst);
        }
        desBuf.flip();
        // array() returns the full backing array, so flip and clear leave the result unchanged.
        byte[] expandedKey = desBuf.array();
        desBuf.clear();
        return expandedKey;
    }

    /**
     * 3DES解密
     *
     * @param src 密文数据
     * @param key 密钥
     * @return 明文数据
     * @throws Exception
     */
    public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        if (key.length < 24) {
            key = expandKey(key);
        }

        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.DECRYPT_MODE, toDesKey(key));
        return cipher.doFinal(src);
    }
}
