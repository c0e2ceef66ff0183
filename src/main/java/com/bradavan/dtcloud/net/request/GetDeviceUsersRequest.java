package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 获取设备共享用户列表
 */

public class GetDeviceUsersRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String deviceId;

    public GetDeviceUsersRequest(String uid, String token, String deviceId)
    {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/get_users";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // Users are looked up by device id, sent as "device_id".
        paramsMap.put("device_id", deviceId);
        // Signed last, over all params above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
