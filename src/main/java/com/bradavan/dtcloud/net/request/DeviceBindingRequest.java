package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 获取绑定的设备列表
 */

public class DeviceBindingRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String maxId;

    public DeviceBindingRequest(String uid, String token, String maxId)
    {
        this.uid = uid;
        this.token = token;
        this.maxId = maxId;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/get_list";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // Sent as "max_id" exactly as given.
        paramsMap.put("max_id", maxId);
        // Signed last, covering all params above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
