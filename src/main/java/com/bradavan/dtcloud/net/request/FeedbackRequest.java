package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 用户反馈
 */

public class FeedbackRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String content;
    private String typeId;
    private String contact;

    public FeedbackRequest(String uid, String token, String content, String typeId, String contact)
    {
        this.uid = uid;
        this.token = token;
        this.content = content;
        this.typeId = typeId;
        this.contact = contact;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/feedback/user_feedback";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("content", content);
        // typeId goes as "type_id" and contact as "contact_way".
        paramsMap.put("type_id", typeId);
        paramsMap.put("contact_way", contact);
        // Signed last, over the common params and all values above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
