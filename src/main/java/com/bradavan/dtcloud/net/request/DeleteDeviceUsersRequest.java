package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 删除设备共享用户
 */

public class DeleteDeviceUsersRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String deviceId;
    private String delUid;

    public DeleteDeviceUsersRequest(String uid, String token, String deviceId, String delUid)
    {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.delUid = delUid;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/del_users";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("device_id", deviceId);
        // uid is the caller; del_uid is the shared user being removed.
        paramsMap.put("del_uid", delUid);
        // Signed last, so it covers all params put above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
