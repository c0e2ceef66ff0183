/*
 * Asks for a vcode for a username. The username is encrypted, the int type is turned into its
 * decimal string, and both are signed together with the common fields.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.CryptoUtils;

import java.util.Map;

/**
 * 发送验证码
 */

public class SendVcodeRequest extends BaseRequest
{
    private String username;
    private String type;

    public SendVcodeRequest(String username, int type)
    {
        // Only encrypt can throw here; if it does, type is never assigned and both fields stay
        // null.
        try
        {
            this.username = CryptoUtils.encrypt(username);
            this.type = type + "";

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/send_vcode";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("username", username);
        paramsMap.put("type", type);

        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
