package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 设置定时器开关
 */

public class SetTimerSwitchRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String dataId;
    private String switchState;

    public SetTimerSwitchRequest(String uid, String token, String dataId, String switchState)
    {
        this.uid = uid;
        this.token = token;
        this.dataId = dataId;
        this.switchState = switchState;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/timer/set_switch";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("id", dataId);
        // switchState is sent under the key "switch".
        paramsMap.put("switch", switchState);
        // Signed last, over all params above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
