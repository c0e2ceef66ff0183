package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 修改设备名称
 */

public class RenameDeviceRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String dataId;
    private String name;

    public RenameDeviceRequest(String uid, String token, String dataId, String name)
    {
        this.uid = uid;
        this.token = token;
        this.dataId = dataId;
        this.name = name;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/rename";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // The device's dataId is sent under the key "id".
        paramsMap.put("id", dataId);
        paramsMap.put("name", name);
        // Signed last, so the new name is covered.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
