/*
 * Stand-in for China UMS UnifyPay (a payment service, not rebuilt here). It has no wallet behind it:
 * every request is answered unpaid.
 */
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
    public static final int CODE_UNPAID = 1000;
    public static final int CODE_PAID = 0;
    private static UnifyPayPlugin instance;
    private UnifyPayListener listener;
    private UnifyPayRequest lastRequest;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        lastRequest = request;
        if (listener != null) {
            listener.onResult(CODE_UNPAID, "未支付", request.payData);
        }
    }

    public UnifyPayRequest getLastRequest() {
        return lastRequest;
    }
}
