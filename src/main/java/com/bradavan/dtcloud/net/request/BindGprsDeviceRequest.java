package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 绑定GPRS设备
 */

public class BindGprsDeviceRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String deviceType;
    private String imei;
    private String deviceName;

    public BindGprsDeviceRequest(String uid, String token, String deviceType, String imei, String deviceName)
    {
        this.uid = uid;
        this.token = token;
        this.deviceType = deviceType;
        this.imei = imei;
        this.deviceName = deviceName;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/bind_gprs";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("type", deviceType);
        // The device is identified by imei, and no bind_type is sent.
        paramsMap.put("imei", imei);
        paramsMap.put("name", deviceName);
        // Signed last, over the common params and every value above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
