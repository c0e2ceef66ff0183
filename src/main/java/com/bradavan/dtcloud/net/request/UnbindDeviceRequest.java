package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 解绑设备
 */

public class UnbindDeviceRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String dataId;

    public UnbindDeviceRequest(String uid, String token, String dataId)
    {
        this.uid = uid;
        this.token = token;
        this.dataId = dataId;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/unbind";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // The device's dataId is sent under the key "id".
        paramsMap.put("id", dataId);
        // Signed last, covering every param above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
