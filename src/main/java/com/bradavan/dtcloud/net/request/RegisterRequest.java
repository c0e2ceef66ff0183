/*
 * Registration call: the constructor encrypts the username and password but keeps vcode as given.
 * getParams() adds all three to the common fields before the map is signed.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.CryptoUtils;

import java.util.Map;

/**
 * 用户注册
 */

public class RegisterRequest extends BaseRequest
{
    private String username;
    private String password;
    private String vcode;

    public RegisterRequest(String username, String password, String vcode)
    {
        // A failure inside encrypt is only printed, so later fields, vcode included, stay null and
        // are left out of the signed string.
        try
        {
            this.username = CryptoUtils.encrypt(username);
            this.password = CryptoUtils.encrypt(password);
            this.vcode = vcode;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/register";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("vcode", vcode);
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
