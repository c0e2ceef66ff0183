/*
 * Stand-in for China UMS UnifyPay (a payment service, not rebuilt here). It has no wallet behind it:
 * every request is answered unpaid. Only a test's own call to pay(notifyUrl) pays the last request's order: it sends
 * the merchant's notify URL the payment notice (merOrderId, TRADE_SUCCESS, MD5-signed with the merchant's key), as
 * UnifyPay notifies its merchant, then reports the payment to the app's listener.
 */
package com.chinaums.pppay.unify;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class UnifyPayPlugin {
    public static final int CODE_UNPAID = 1000;
    public static final int CODE_PAID = 0;
    /** The MD5 key the merchant shares with UnifyPay for payment notices (the cloud stand-in's sign key). */
    private static final String MERCHANT_KEY = "jsqpz-sign-2017";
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

    /** Pays the last request's order (prepayid for WeChat, the end of qrCode for Alipay); true when the merchant took the notice. */
    public boolean pay(String notifyUrl) throws Exception {
        JSONObject request = new JSONObject(lastRequest.payData);
        String order = request.has("prepayid") ? request.getString("prepayid") : request.getString("qrCode").replaceAll(".*/", "");
        String form = "merOrderId=" + order + "&status=TRADE_SUCCESS";
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((form + "&key=" + MERCHANT_KEY).getBytes("UTF-8"))) {
            sign.append(String.format("%02x", b));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(notifyUrl).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write((form + "&sign=" + URLEncoder.encode(sign.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        boolean taken = new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).getInt("errcode") == 0;
        if (taken && listener != null) {
            listener.onResult(CODE_PAID, "支付成功", lastRequest.payData);
        }
        return taken;
    }

    public UnifyPayRequest getLastRequest() {
        return lastRequest;
    }
}
