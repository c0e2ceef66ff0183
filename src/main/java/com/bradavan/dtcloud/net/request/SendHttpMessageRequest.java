package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * 通过服务器发送消息(GPRS 设备)
 */

public class SendHttpMessageRequest extends BaseRequest
{
    private String uid;
    private String token;
    private String mac;
    private String msgType;
    private String msgBody;

    public SendHttpMessageRequest(String uid, String token, String mac, String msgType, String msgBody)
    {
        this.uid = uid;
        this.token = token;
        this.mac = mac;
        this.msgType = msgType;
        this.msgBody = msgBody;
    }

    @Override
    protected String getUrl()
    {
        return getBaseUrl() + "new/device/send_message";
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> paramsMap = getCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        // The target device is addressed by mac. The body is passed through unchanged as
        // "msg_body".
        paramsMap.put("mac", mac);
        paramsMap.put("msg_type", msgType);
        paramsMap.put("msg_body", msgBody);
        // Signed last, covering all params above.
        paramsMap.put("sign", sign(paramsMap));

        return paramsMap;
    }
}
