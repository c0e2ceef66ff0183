/*
 * Holds a qrCode string and formats it for display.
 */
package com.bradavan.jingshuiqipz.result;

public class AlipayAppPayResult {

    public String qrCode;

    @Override
    public String toString() {
        return "AlipayAppPayResult{" +
                "qrCode='" + qrCode + '\'' +
                '}';
    }
}
