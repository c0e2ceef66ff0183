/*
 * Stand-in for China UMS UnifyPay's CryptoUtil (no registry serves that SDK): Base64 decoding,
 * lenient about stray padding as the key texts in CryptoConfig need.
 */
package com.chinaums.pppay.crypto;

import java.util.Base64;

public final class CryptoUtil {
    public static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64.replace("=", ""));
    }
}
