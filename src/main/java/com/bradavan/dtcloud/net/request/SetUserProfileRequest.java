package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 设置用户资料
 */

public class SetUserProfileRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String nickName;
    private String sex;
    private String birthDate;
    private String userHeight;
    private String userWeight;

    public SetUserProfileRequest(String uid, String token, String nickName, String sex, String birthDate, String userHeight, String userWeight)
    {
        this.uid = uid;
        this.token = token;
        this.nickName = nickName;
        this.sex = sex;
        this.birthDate = birthDate;
        this.userHeight = userHeight;
        this.userWeight = userWeight;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/user/set_user_info";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // Keys differ from the field names: nickname, birth, height and weight.
        paramsMap.put("nickname", nickName);
        paramsMap.put("sex", sex);
        paramsMap.put("birth", birthDate);
        paramsMap.put("height", userHeight);
        paramsMap.put("weight", userWeight);
        // Signed last, so every profile field is covered.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
