/*
 * Starts a WeChat or Alipay payment through the UnifyPay plugin: each method fills a request with
 * a channel code and the caller's pay data, sets a result listener, and then sends the request.
 */
package com.bradavan.jingshuiqipz.utils;

import android.content.Context;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

public class PayUtils {
    public static void payWX(Context context,String parms){
        final UnifyPayPlugin plugin = UnifyPayPlugin.getInstance(context);
        UnifyPayRequest request = new UnifyPayRequest();
        // 微信支付渠道
        request.CHANNEL = "01";
        // The caller's string is passed unchanged as the payment payload.
        request.payData = parms;
        // The listener is set before sendPayRequest so the result has a receiver; here the result
        // code is only printed to standard output.
        plugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, String rawData) {
                System.out.println("resultCode===" + resultCode);
            }
        });
        plugin.sendPayRequest(request);
    }

    public static void payAliPay(Context context,String parms){
        final UnifyPayPlugin plugin = UnifyPayPlugin.getInstance(context);
        UnifyPayRequest request = new UnifyPayRequest();
        // 支付宝支付渠道
        request.CHANNEL = "02";
        request.payData = parms;
        // The result of an Alipay payment is not passed back to the caller.
        plugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, String rawData) {
            }
        });
        plugin.sendPayRequest(request);
    }
}
