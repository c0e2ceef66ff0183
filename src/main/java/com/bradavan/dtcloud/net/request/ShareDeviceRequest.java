package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 分享设备
 */

public class ShareDeviceRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String dataId;
    private String mobile;

    public ShareDeviceRequest(String uid, String token, String dataId, String mobile)
    {
        this.uid = uid;
        this.token = token;
        this.dataId = dataId;
        this.mobile = mobile;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/share";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("id", dataId);
        // The recipient is identified by mobile number.
        paramsMap.put("mobile", mobile);
        // Signed last, over all params above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
