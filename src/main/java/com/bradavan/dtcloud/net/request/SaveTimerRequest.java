package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 设置定时器
 */

public class SaveTimerRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String dataId;
    private String deviceType;
    private String deviceMac;
    private String openTime;
    private String openSwitch;
    private String closeTime;
    private String closeSwitch;
    private String days;

    /**
     * Arguments map one to one onto the keys in getParams(), so their order here must match
     * callers.
     */
    public SaveTimerRequest(String uid, String token, String dataId, String deviceType, String deviceMac, String openTime, String openSwitch, String closeTime, String closeSwitch, String days)
    {
        this.uid = uid;
        this.token = token;
        this.dataId = dataId;
        this.deviceType = deviceType;
        this.deviceMac = deviceMac;
        this.openTime = openTime;
        this.openSwitch = openSwitch;
        this.closeTime = closeTime;
        this.closeSwitch = closeSwitch;
        this.days = days;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/timer/save";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // dataId goes as "id", deviceType as "type" and deviceMac as "mac".
        paramsMap.put("id", dataId);
        paramsMap.put("type", deviceType);
        paramsMap.put("mac", deviceMac);
        paramsMap.put("open_time", openTime);
        paramsMap.put("open_switch", openSwitch);
        paramsMap.put("close_time", closeTime);
        paramsMap.put("close_switch", closeSwitch);
        paramsMap.put("days", days);
        // Signed last, over all ten values and the common params.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
