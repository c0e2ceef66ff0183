package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 获取用户信息
 */

public class UserInfoRequest extends BaseRequest
{
    private String uid;
    private String token;

    public UserInfoRequest(String uid, String token)
    {
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/get_user_info";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // Signed last, over the common params plus uid and token.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
