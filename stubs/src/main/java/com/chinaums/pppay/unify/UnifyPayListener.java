/*
 * Stand-in for China UMS UnifyPay's result listener (a payment service, not rebuilt here).
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(int resultCode, String resultMsg, String rawData);
}
