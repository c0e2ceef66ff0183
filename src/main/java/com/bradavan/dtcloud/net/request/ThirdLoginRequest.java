/*
 * Third-party login keyed by openid. getParams() writes out the same seven fields that
 * getCommonParams() builds, then adds openid and a fixed type of "4" before signing. Unlike the
 * other requests, openid is sent as given, without encryption.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.DefaultValues;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登陆
 */

public class ThirdLoginRequest extends BaseRequest
{
    private String openid;

    public ThirdLoginRequest(String openid)
    {
        try
        {
            this.openid = openid;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/third_login";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = new HashMap<>();
        String mac = getMac();
        String version = getVersion();
        // Read at call time, so each getParams() call produces a new signature.
        String rtime = System.currentTimeMillis() + "";

        paramsMap.put("productId", DefaultValues.PRODUCT_ID);
        paramsMap.put("mac", mac);
        paramsMap.put("version", version);
        paramsMap.put("rtime", rtime);
        paramsMap.put("platform", "1");
        paramsMap.put("enterprise_id", DefaultValues.ENTERPRISE_ID);
        paramsMap.put("enterprise_pid", "0");
        paramsMap.put("openid", openid);
        paramsMap.put("type", "4");

        // Signed after openid and type are in place, so both are covered by the signature.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
