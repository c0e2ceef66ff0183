/*
 * Builds the change-password call. The constructor keeps uid and token as given and passes both
 * passwords through CryptoUtils.encrypt. getParams() adds all four to the common fields before
 * signing.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.util.CryptoUtils;

import java.util.Map;

/**
 * 修改密码
 */

public class ChangePasswordRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String oldPassword;
    private String newPassword;

    public ChangePasswordRequest(String uid, String token, String oldPassword, String newPassword)
    {
        // If encryption throws, the exception is only printed and the password fields stay null;
        // sign() then skips them as empty.
        try
        {
            this.uid = uid;
            this.token = token;
            this.oldPassword = CryptoUtils.encrypt(oldPassword);
            this.newPassword = CryptoUtils.encrypt(newPassword);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/change_pwd";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("old_pwd", oldPassword);
        paramsMap.put("new_pwd", newPassword);
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
