package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 获取定时器列表
 */

public class GetDeviceTimersRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String deviceMac;

    public GetDeviceTimersRequest(String uid, String token, String deviceMac)
    {
        this.uid = uid;
        this.token = token;
        this.deviceMac = deviceMac;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/timer/get_list";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // Timers are looked up by device mac, sent as "mac".
        paramsMap.put("mac", deviceMac);
        // Signed last, covering every param above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
