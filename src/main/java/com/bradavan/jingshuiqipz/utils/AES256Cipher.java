/*
 * Wraps the SDK's CryptoUtils.encrypt so that callers get one method with a fixed list of checked
 * exceptions.
 */
package com.bradavan.jingshuiqipz.utils;

import com.bradavan.dtcloud.util.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AES256Cipher {
    /** AES/CBC/PKCS5Padding with the app key (Constants.AES_KEY), Base64: the SDK's encryption */
    public static String AES_Encode(String str) throws NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, UnsupportedEncodingException, NoSuchAlgorithmException, BadPaddingException,
            InvalidKeyException {
        // The listed crypto exceptions and any RuntimeException pass through unchanged. Any other
        // exception from CryptoUtils is wrapped in InvalidKeyException so it fits the throws
        // clause, so a caller can only tell it from a real key problem by its cause.
        try {
            return CryptoUtils.encrypt(str);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException
                | InvalidKeyException | RuntimeException e) {
            // Rethrows the exception as it is, so its original type still reaches the caller's
            // catch blocks.
            throw e;
        } catch (Exception e) {
            throw new InvalidKeyException(e);
        }
    }
}
