package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 绑定设备
 */

public class BindDeviceRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String deviceType;
    private String mac;
    private String deviceName;
    private String bindType;

    public BindDeviceRequest(String uid, String token, String deviceType, String mac, String deviceName, String bindType)
    {
        this.uid = uid;
        this.token = token;
        this.deviceType = deviceType;
        this.mac = mac;
        this.deviceName = deviceName;
        this.bindType = bindType;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/bind";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // deviceType is sent as "type" and deviceName as "name".
        paramsMap.put("type", deviceType);
        paramsMap.put("mac", mac);
        paramsMap.put("name", deviceName);
        paramsMap.put("bind_type", bindType);
        // The sign covers the common params plus every value put above. It must stay the last
        // entry, because anything added after it is not signed.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
