/*
 * Login call: the constructor encrypts both the username and the password, and getParams() puts
 * them beside the common fields and signs the whole map.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.CryptoUtils;

import java.util.Map;

/**
 * 用户登录
 */

public class LoginRequest extends BaseRequest
{
    private String username;
    private String password;

    public LoginRequest(String username, String password)
    {
        // On an encryption failure the stack trace is printed and unset fields remain null, which
        // sign() treats as empty.
        try
        {
            this.username = CryptoUtils.encrypt(username);
            this.password = CryptoUtils.encrypt(password);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/login";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();

        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
