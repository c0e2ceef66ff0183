/*
 * Base for the account requests: a subclass supplies a URL and a parameter map, and send() wraps
 * them with the stored listeners in a DtJsonRequest and adds it to the shared Volley queue.
 * Subclasses usually start from getCommonParams(), add their own fields, then call sign() on the
 * map and store the result under "sign". Every value placed before that call is covered by the
 * signature. Listeners must be set before send(), because the request is built with whatever the
 * listener fields hold at that moment.
 */
package com.bradavan.dtcloud.net.request;

import android.text.TextUtils;

import com.android.volley.Response;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.config.DefaultValues;
import com.bradavan.dtcloud.util.AppUtils;
import com.bradavan.dtcloud.util.NetworkUtils;
import com.bradavan.dtcloud.util.SignUtils;
import com.bradavan.dtcloud.volley.DtJsonRequest;
import com.bradavan.dtcloud.volley.DtVolley;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求基类，抽象类
 */

public abstract class BaseRequest
{
    public Response.ErrorListener errorListener;

    public Response.Listener<JSONObject> listener;

    public DtJsonRequest request;

    /**
     * Orders keys by String.compareTo, that is by UTF-16 code unit, so "enterprise_id" sorts
     * before "enterprise_pid" and uppercase sorts before lowercase.
     */
    protected Comparator comparator = new Comparator()
    {
        public int compareStrings(String cmp1, String cmp2)
        {
            return cmp1.compareTo(cmp2);
        }

        @Override
        public int compare(Object o, Object o1)
        {
            return compareStrings((String) o, (String) o1);
        }
    };

    /**
     * 签名：参数名升序排列，跳过空值，以 & 连接，末尾附加 key=应用签名
     */
    protected String sign(Map<String, String> paramsMap)
    {
        StringBuilder sign = new StringBuilder();
        String[] params = paramsMap.keySet().toArray(new String[0]);
        Arrays.sort(params, comparator);
        int size = 0;

        // Example: {rtime="5", mac="", a="1"} builds "a=1&rtime=5&key=" plus the app sign before
        // hashing. The empty mac is skipped, and the size counter keeps a '&' off the first pair.
        // With no non-empty values, the text starts with "&key=".
        for (String param : params)
        {
            if (TextUtils.isEmpty(paramsMap.get(param)))
            {
                continue;
            }

            if (size > 0)
            {
                sign.append("&");
            }

            sign.append(param + "=" + paramsMap.get(param));
            size++;
        }

        sign.append("&key="
                + DtCloudManager.getAppSign());

        return SignUtils.sign(sign.toString());
    }

    /**
     * 发送
     */
    public void send()
    {
        try
        {
            String url = getUrl();
            Map<String, String> params = getParams();

            // Listener fields are read here, so setting them after send() has no effect on this
            // request.
            request = new DtJsonRequest(url, params, listener,
                    errorListener);

            DtVolley.getInstance().getRequestQueue().add(request);

        } catch (Exception e)
        {
            // Any exception from building the URL, params or request is only printed; nothing is
            // queued and neither listener is called.
            e.printStackTrace();
        }
    }

    public void setErrorListener(Response.ErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }

    public void setListener(Response.Listener<JSONObject> listener)
    {
        this.listener = listener;
    }

    /**
     * 获取请求url
     */
    protected abstract String getUrl();

    /**
     * 获取请求map
     */
    protected abstract Map<String, String> getParams();

    protected String getBaseUrl()
    {
        return DtCloudManager.isTestEnvironment() ? DtCloudManager
                .getUrlTest() : DtCloudManager.getUrlFormal();
    }

    public Map<String, String> getCommonParams()
    {
        Map<String, String> paramsMap = new HashMap<>();
        String mac = getMac();
        String version = getVersion();
        // Taken fresh on each call, so every getParams() produces a different map and signature.
        String rtime = System.currentTimeMillis() + "";

        paramsMap.put("productId", DefaultValues.PRODUCT_ID);
        paramsMap.put("mac", mac);
        paramsMap.put("version", version);
        paramsMap.put("rtime", rtime);
        paramsMap.put("platform", "1");
        paramsMap.put("enterprise_id", DefaultValues.ENTERPRISE_ID);
        paramsMap.put("enterprise_pid", "0");

        return paramsMap;
    }

    protected String getMac()
    {
        return NetworkUtils.getMacAddress();
    }

    protected String getVersion()
    {
        return AppUtils.getVersion(DtCloudManager.getApplicationContex()) + "";
    }
}
